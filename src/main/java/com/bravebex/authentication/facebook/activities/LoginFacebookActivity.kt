/*
 * Shows the Facebook sign-in screen on top of the shared base activity. This screen only supplies
 * its own presenter, its retry dialog texts, and a way to close. Unlike linking, it finishes
 * without setting any result code.
 */
package com.bravebex.authentication.facebook.activities

import com.bravebex.authentication.facebook.presenters.LoginFacebookPresenter
import com.bravebex.authentication.facebook.views.LoginFacebookView
import com.bravebex.facebookauthentication.R

import io.michaelrocks.lightsaber.getInstance

class LoginFacebookActivity : FacebookBaseActivity<LoginFacebookView, LoginFacebookPresenter>(),
        LoginFacebookView {
    override val baseView = this

    override fun createPresenter() = appInjector.getInstance(LoginFacebookPresenter::class)

    override fun finishActivity() {
        finish()
    }

    override fun showRetry() {
        showRetryDialog(
                getString(R.string.facebook_errordialog_title),
                getString(R.string.facebook_errordialog_text)
        )
    }

    override fun showRetryWithError(error: String) {
        showRetryDialog(
                getString(R.string.facebook_errordialog_title),
                getString(R.string.facebook_errordialog_text_with_error).format(error)
        )
    }
}
