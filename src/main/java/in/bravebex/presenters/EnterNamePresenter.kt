/*
 * Drives the name-entry step of sign-in. onCreate looks for a sticky AuthenticatedEvent token, and
 * onStart uses it to post either a link request (token present) or an auth request (token absent),
 * showing progress meanwhile. The OK button posts a register request carrying the typed name.
 * Token results return through onEventMainThread, which on success posts an authenticated request
 * and finishes the activity.
 */
package `in`.bravebex.presenters

import android.content.Context

import com.example.firebaseauthentication.R
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent

import `in`.bravebex.events.FirebaseAccessTokenEvent
import `in`.bravebex.events.FirebaseLinkRequestEvent
import `in`.bravebex.events.FirebaseRequestEvent
import `in`.bravebex.events.SendUserContactsToServerEvent
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.presenters.BaseEnterNamePresenter
import `in`.bravebex.launcher.views.BaseEnterNameView

class EnterNamePresenter : BaseEnterNamePresenter<BaseEnterNameView>() {
    /**
     * Set only in onCreate and stays null when no sticky AuthenticatedEvent exists, so onStart's
     * link-or-auth choice relies on onCreate having run first.
     */
    private var bravebexToken: String? = null

    override fun onCreate(context: Context) {
        super.onCreate(context)
        getStickyEvent(AuthenticatedEvent::class.java)?.let {
            bravebexToken = it.bravebexToken
        }
    }

    override fun onStart() {
        super.onStart()
        if (bravebexToken != null) {
            post(FirebaseLinkRequestEvent(0))
        } else {
            post(FirebaseRequestEvent(FirebaseRequestEvent.REQUEST_AUTH, 0))
        }
        view?.showProgress()
    }

    override fun onOkButtonClick(name: String) {
        post(FirebaseRequestEvent(FirebaseRequestEvent.REQUEST_REGISTER, 0, name))
    }

    override fun onGettingProfile() {
        context?.run {
            // Reads the flag PhoneCodePresenter saves as true only when friends is ticked and
            // contacts permission is granted; false is used when unset.
            if (getProperty("shareConstants", false)) {
                post(SendUserContactsToServerEvent())
            }
        }
        // The contacts upload is posted before the base profile handling runs.
        super.onGettingProfile()
    }

    fun onEventMainThread(event: FirebaseAccessTokenEvent) {
        when (event.status) {
            SocialBaseEvent.STATUS_LOADING -> view?.showProgress()
            SocialBaseEvent.STATUS_LOADED -> {
                post(UserAuthenticatedRequestEvent(UserAuthenticatedData(
                        "bravebex",
                        event.accessToken)))
                view?.finishActivity()
            }
            SocialBaseEvent.STATUS_FAILED -> {
                view?.hideProgress()
                // Any other failure code only hides progress, with no message shown.
                if (event.errorCode == "register/nickname-exists") {
                    context?.run {
                        view?.showError(getString(R.string.firebase_auth_name_already_exist_error))
                    }
                }
            }
            SocialBaseEvent.STATUS_NOT_AUTHORIZED -> view?.hideProgress()
        }
    }
}
