/*
 * Drives the Facebook SDK login screen for a view and leaves the outcome to subclasses through the
 * open callbacks. The login opens once, on the first onResume. A saved flag stops it from
 * reopening when the screen is rebuilt from saved state. Retry opens the login again.
 */
package com.bravebex.authentication.facebook.presenters

import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.bravebex.authentication.facebook.views.FacebookBaseView
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.BaseMvpPresenter

open class FacebookBasePresenter<T : FacebookBaseView> : BaseMvpPresenter<T>() {

    companion object {
        private const val SHOULD_OPEN_FACEBOOK_LOGIN = "shouldOpenFacebookLogin"
    }

    /**
     * Starts true so the first onResume opens login, then stays false; onSaveInstanceState and
     * onViewStateRestored carry it across recreation.
     */
    private var shouldOpenLogin = true
    /**
     * With the default list, which has no publish_actions, openLogin takes the read-login path.
     */
    var permissionsToAsk = listOf("public_profile", "user_friends", "email")

    open fun onSuccess(token: String?) {
    }

    open fun onCancel() {
    }

    open fun onError(error: FacebookException?) {
        FdLog.e("Facebook run into error = " + error?.message + " with trace = " + error?.stackTrace)
    }

    open fun onRetry() {
        openLogin()
    }

    open fun onRetryCancel() {
    }

    override fun onResume() {
        super.onResume()
        if (shouldOpenLogin) {
            shouldOpenLogin = false
            openLogin()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SHOULD_OPEN_FACEBOOK_LOGIN, shouldOpenLogin)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        // getBoolean gives false when the key is absent, so a bundle without this key suppresses
        // the automatic login.
        shouldOpenLogin = savedInstanceState.getBoolean(SHOULD_OPEN_FACEBOOK_LOGIN)
    }

    private fun openLogin() {
        view?.hideProgress()
        // Any Facebook session already present is logged out first, so the login prompt always
        // starts from a signed-out state.
        if (AccessToken.getCurrentAccessToken() != null) {
            view?.logoutFromFacebook()
        }
        // Asking for publish_actions switches to the publish login; any other list uses the read
        // login.
        if (permissionsToAsk.contains("publish_actions")) {
            view?.showFacebookPublishLogin(permissionsToAsk)
        } else {
            view?.showFacebookReadLogin(permissionsToAsk)
        }
    }
}
