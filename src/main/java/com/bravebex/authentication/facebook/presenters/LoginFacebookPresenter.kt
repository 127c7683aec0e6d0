/*
 * Signs in with Facebook. The SDK token is posted as a LoginFacebookRequestEvent for
 * FacebookLoginHandler. On the reply, the session token is stored when present, and the activity
 * is closed whether the sign-in succeeded or not.
 */
package com.bravebex.authentication.facebook.presenters

import com.facebook.FacebookException
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.authentication.facebook.handlers.LoginFacebookRequestEvent
import com.bravebex.authentication.facebook.handlers.LoginFacebookResponseEvent
import com.bravebex.authentication.facebook.views.LoginFacebookView
import javax.inject.Inject

class  LoginFacebookPresenter @Inject constructor(private val accessTokenHolder: AccessTokenHolder)
    : FacebookBasePresenter<LoginFacebookView>() {

    override fun onSuccess(token: String?) {
        if (token != null) {
            // Every request uses requestId 0.
            post(LoginFacebookRequestEvent(0, token))
            view?.showProgress()
        }
    }

    override fun onCancel() {
        view?.finishActivity()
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
        view?.finishActivity()
    }

    fun onEventMainThread(event: LoginFacebookResponseEvent) {
        // The token is non-null only on SUCCESS, so failures store nothing but still reach
        // finishActivity below.
        if (event.bravebexToken != null) {
            accessTokenHolder.setBraveBexAccessToken(event.bravebexToken)
        }
        view?.finishActivity()
    }
}
