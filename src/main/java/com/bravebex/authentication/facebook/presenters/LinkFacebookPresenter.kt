/*
 * Links a Facebook account to the signed-in user. The Facebook token is sent as a
 * UserAuthenticatedRequestEvent, and the activity ends with a result code that tells the caller
 * what happened: 0 when linked, -1 when Facebook login was cancelled, 1 when the user gives up
 * after an error. On a linking response carrying a new token, that token is stored before the
 * activity finishes. A PERMANENT_ERROR shows an error that depends on the server's code.
 */
package com.bravebex.authentication.facebook.presenters

import com.facebook.FacebookException
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.authentication.facebook.views.LinkFacebookView
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.AddingProviderResponseEvent
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import javax.inject.Inject

class LinkFacebookPresenter @Inject constructor(private val accessTokenHolder: AccessTokenHolder)
    : FacebookBasePresenter<LinkFacebookView>() {

    override fun onSuccess(token: String?) {
        // A null token from the SDK is ignored, with no request, no progress and no result.
        if (token != null) {
            post(UserAuthenticatedRequestEvent(UserAuthenticatedData("facebook", token)))
            view?.showProgress()
        }
    }

    override fun onCancel() {
        view?.finishActivityWithResultCode(-1)
    }

    override fun onError(error: FacebookException?) {
        super.onError(error)
        if (error != null) {
            view?.showRetryWithError(error.localizedMessage) ?: view?.showRetry()
        } else {
            view?.showRetry()
        }
    }

    override fun onRetryCancel() {
        view?.finishActivityWithResultCode(1)
    }

    fun onErrorLinkingPositiveClick() {
        view?.finishActivityWithResultCode(1)
    }

    fun onEventMainThread(event: AddingProviderResponseEvent) {
        val responseStatus = event.status
        if (responseStatus == IResponseEvent.SUCCESS) {
            // A SUCCESS with a null token neither stores anything nor finishes the activity.
            val bravebexToken = event.bravebexToken
            if (bravebexToken != null) {
                accessTokenHolder.setBraveBexAccessToken(bravebexToken)
                view?.finishActivityWithResultCode(0)
            }
        } else if (responseStatus == IResponseEvent.PERMANENT_ERROR) {
            // The server's code string selects the message; any code not listed, including null,
            // shows the general error.
            when (event.code) {
                "providers/another-account-already-linked" -> view?.showErrorAlreadyLinked()
                "providers/account-used-by-another-user" -> view?.showErrorUsedByAnother()
                else -> view?.showErrorGeneral()
            }
        } else if (responseStatus == IResponseEvent.TEMPORARY_ERROR) {
            // Statuses other than SUCCESS, PERMANENT_ERROR and TEMPORARY_ERROR leave the view
            // unchanged.
            view?.showErrorGeneral()
        }
    }
}
