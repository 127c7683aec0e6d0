/*
 * Maps a Throwable to an app reaction. A 401 whose JSON body carries an auth token code logs out
 * and opens HOME, and a 419 opens UPGRADE_APP. Anything else becomes a localized message for the
 * listener. The companion parses error bodies with Gson and decides which errors isPermanentError
 * treats as final.
 */
package com.bravebex.evry.presentation.base

import android.content.res.Resources
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.R
import com.bravebex.infrastructure.FdLog
import com.google.gson.Gson
import retrofit2.HttpException
import ru.terrakok.cicerone.Router
import java.io.IOException
import javax.inject.Inject

class ErrorHandler @Inject constructor(private val router: Router,
                                       private val resources: Resources,
                                       private val profileInteractor: ProfileInteractor) {

    /**
     * By default the text appears as a router system message; presenters pass their own listener
     * to show it in the view.
     */
    fun proceed(error: Throwable, messageListener: (message: String) -> Unit = { message ->
        router.showSystemMessage(message)
    }) {
        when (error) {
            is HttpException -> {
                val responseCode = error.code()
                when {
                    // A 401 whose body fails to parse or carries another code falls through to the
                    // generic server-error message.
                    responseCode == 401 && isAuthTokenError(error) -> { logoutAndNavigateHome() }
                    responseCode == 419 -> navigateToUpgradeApp()
                    else -> messageListener(getErrorMessage(error))
                }
            }
            else -> messageListener(getErrorMessage(error))
        }
    }

    private fun logoutAndNavigateHome() {
        profileInteractor.logout()
        router.navigateTo("HOME")
    }

    private fun navigateToUpgradeApp() {
        router.navigateTo("UPGRADE_APP")
    }

    /**
     * Only the exception type picks the text: any HttpException gives the server-error string,
     * whatever its code.
     */
    private fun getErrorMessage(e: Throwable): String {
        return when(e) {
            is HttpException -> resources.getString(R.string.flat_server_error)
            else -> when(e) {
                is IOException -> resources.getString(R.string.flat_bad_connection_message)
                else ->  {
                    resources.getString(R.string.flat_unexpected_error)
                }
            }
        }
    }

    companion object {

        @Suppress("SameParameterValue")
        private fun parseErrorMessage(e: HttpException): ErrorMessage? {
            return try {
                val gson = Gson()
                // A missing error body passes null to fromJson, which returns null, so
                // isAuthTokenError answers false.
                gson.fromJson(e.response().errorBody()?.string(), ErrorMessage::class.java)
            } catch (e: Exception) {
                FdLog.e("ErrorHandler", e)
                null
            }
        }

        private fun isAuthTokenError(e: HttpException): Boolean {
            val message = parseErrorMessage(e)
            return message != null && (message.code == "auth/no-token" || message.code == "auth/invalid-token")
        }

        /**
         * Non-HTTP errors such as IOException are never permanent; 401 token errors, 403 and 419
         * are.
         */
        fun isPermanentError(error: Throwable): Boolean {
            return when {
                error !is HttpException -> false
                error.code() == 401 && isAuthTokenError(error) -> true
                error.code() == 403 -> true
                error.code() == 419 -> true
                else -> false
            }
        }
    }
}
