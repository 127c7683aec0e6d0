/*
 * Hosts the phone sign-in screen, taking its presenter from the app injector and showing
 * PhoneNumberFragment as content. The presenter calls back through PhoneAuthView. Each error
 * callback opens a dialog with the linking-error title and its own message. A positive click in
 * that dialog goes back to the presenter, and finishWithResultCode closes the screen.
 */
package `in`.bravebex.activities

import com.example.firebaseauthentication.R
import com.bravebex.main.BaseMvpActivity
import `in`.bravebex.fragments.PhoneNumberFragment
import `in`.bravebex.launcher.dialogs.ErrorDialogFragment
import `in`.bravebex.presenters.PhoneAuthPresenter
import `in`.bravebex.views.PhoneAuthView
import io.michaelrocks.lightsaber.getInstance

class PhoneAuthActivity : BaseMvpActivity<PhoneAuthView, PhoneAuthPresenter>(), ErrorDialogFragment.ErrorListener, PhoneAuthView {

    override val baseView: PhoneAuthActivity = this

    override fun createPresenter(): PhoneAuthPresenter {
        return appInjector.getInstance(PhoneAuthPresenter::class)
    }

    override fun createFragment(): PhoneNumberFragment {
        return PhoneNumberFragment.newInstance()
    }

    /**
     * The result is set before finish so the calling activity receives this code.
     */
    override fun finishWithResultCode(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    /**
     * Progress callbacks are left empty, so the presenter's progress calls show nothing.
     */
    override fun showProgress() {}

    override fun hideProgress() {}

    override fun showErrorAlreadyLinked() {
        showError(R.string.firebase_this_user_is_already_linked)
    }

    override fun showErrorGeneral() {
        showError(R.string.firebase_general_error)
    }

    override fun showErrorUsedByAnother() {
        showError(R.string.firebase_another_account_already_linked)
    }

    /**
     * ErrorDialogFragment calls this through ErrorListener when its positive button is clicked.
     */
    override fun onErrorPositiveClick() {
        presenter.onErrorLinkingPositiveClick()
    }

    private fun showError(msgId: Int) {
        // All errors share the tag "ERROR_DIALOG" in the support fragment manager.
        ErrorDialogFragment
            .newInstance(
                R.string.firebase_error_on_linking_dialog_title,
                msgId
            )
            .show(supportFragmentManager, "ERROR_DIALOG")
    }
}
