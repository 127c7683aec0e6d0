/*
 * Shows the Facebook linking screen: the presenter picks each outcome and this activity turns it
 * into a dialog or a finished result. Transient failures open the base class's retry dialog. Final
 * failures open an ErrorDialogFragment, whose positive button is passed back to the presenter.
 * Linking ends with a result code that the presenter chooses.
 */
package com.bravebex.authentication.facebook.activities

import com.bravebex.authentication.facebook.presenters.LinkFacebookPresenter
import com.bravebex.authentication.facebook.views.LinkFacebookView
import com.bravebex.facebookauthentication.R

import `in`.bravebex.launcher.dialogs.ErrorDialogFragment

import io.michaelrocks.lightsaber.getInstance

class LinkFacebookActivity : FacebookBaseActivity<LinkFacebookView, LinkFacebookPresenter>(),
        LinkFacebookView, ErrorDialogFragment.ErrorListener {
    override val baseView = this

    override fun createPresenter() = appInjector.getInstance(LinkFacebookPresenter::class)

    override fun finishActivityWithResultCode(resultCode: Int) {
        // The result is set before finish() so that the calling activity receives this code.
        setResult(resultCode)
        finish()
    }

    override fun showRetry() {
        showRetryDialog(
                getString(R.string.facebook_error_on_linking_dialog_title),
                getString(R.string.facebook_generic_error_on_linking)
        )
    }

    override fun showRetryWithError(error: String) {
        showRetryDialog(
                getString(R.string.facebook_error_on_facebook_auth),
                getString(R.string.facebook_generic_error_on_linking_with_error).format(error)
        )
    }

    override fun showErrorAlreadyLinked() {
        // Only the message is given here, so the dialog uses showErrorDialog's default
        // linking-error title.
        showErrorDialog(
                messageRes = R.string.facebook_this_user_is_already_linked_error_on_linking
        )
    }

    override fun showErrorGeneral() {
        showErrorDialog(
                titleRes = R.string.facebook_error_on_facebook_auth,
                messageRes = R.string.facebook_generic_error_on_linking
        )
    }

    override fun showErrorUsedByAnother() {
        showErrorDialog(
                titleRes = R.string.facebook_error_on_facebook_auth,
                messageRes = R.string.facebook_another_account_already_linked_error_on_linking
        )
    }

    override fun onErrorPositiveClick() {
        presenter.onErrorLinkingPositiveClick()
    }

    /**
     * When no title is passed, the generic linking-error title is used.
     */
    private fun showErrorDialog(titleRes: Int = R.string.facebook_error_on_linking_dialog_title,
                                messageRes: Int) {
        ErrorDialogFragment
                .newInstance(titleRes, messageRes)
                .show(supportFragmentManager, "ERROR_DIALOG")
    }
}
