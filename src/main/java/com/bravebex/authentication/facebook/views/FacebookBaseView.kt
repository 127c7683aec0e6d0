package com.bravebex.authentication.facebook.views

import com.bravebex.main.BaseMvpView

/**
 * The Facebook login steps shared by sign-in and linking.
 */
interface FacebookBaseView : BaseMvpView {
    fun showFacebookPublishLogin(permissions: List<String>)
    fun showFacebookReadLogin(permissions: List<String>)
    fun logoutFromFacebook()
    fun showRetry()
    fun showRetryWithError(error: String)
}
