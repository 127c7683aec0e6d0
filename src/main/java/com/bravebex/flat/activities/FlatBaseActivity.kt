/*
 * Shared base for the flat activities, implementing the FlatBaseView callbacks that presenters
 * invoke. These callbacks switch between the fragment container and the progress bar, toggle the
 * keep-screen-on window flag, launch the player or link-accounts screens, and restart FlatActivity
 * in a cleared task. A positive answer from the confirmation dialog is forwarded to the
 * presenter's onLinkAccountConfirm.
 */
package com.bravebex.flat.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import com.bravebex.auth.linking.LinkAccountsActivity
import com.bravebex.evry.R
import com.bravebex.flat.dialogs.ConfirmationDialogFragment
import com.bravebex.flat.presenters.FlatBasePresenter
import com.bravebex.flat.utils.extensions.setNewTheme
import com.bravebex.flat.views.FlatBaseView
import com.bravebex.main.BaseMvpActivity
import com.bravebex.main.setVisible

abstract class FlatBaseActivity<T : FlatBaseView, K : FlatBasePresenter<T>> : BaseMvpActivity<T, K>(), ConfirmationDialogFragment.ConfirmDialogListener, FlatBaseView {
    companion object {
        val TAG = FlatActivity::class.java.simpleName
    }

    override val layoutId: Int = R.layout.activity_flat

    override fun onStart() {
        super.onStart()

        // Set again on every start, so the orientation follows the user's rotation preference.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    /**
     * Progress and content are shown as opposites: the container is hidden while the progress bar
     * is visible.
     */
    override fun showProgress() {
        findViewById<View>(com.bravebex.auth.R.id.fragment_container)?.setVisible(false)
        findViewById<View>(R.id.progressBarFlatView)?.setVisible(true)

    }

    override fun hideProgress() {
        findViewById<View>(com.bravebex.auth.R.id.fragment_container)?.setVisible(true)
        findViewById<View>(R.id.progressBarFlatView)?.setVisible(false)
    }

    override fun changeKeepScreenOn(screenOn: Boolean) {
        // The window may be null, in which case the call does nothing.
        window?.let {
            if (screenOn) {
                it.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                it.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    override fun showVideo(schemeId: String, page: Int) {
        startActivity(PlayerActivity.newIntent(this, schemeId, page))
    }

    override fun restartFlatActivity() {
        startActivity(
                Intent(this, FlatActivity::class.java)
                        .apply {
                            // NEW_TASK with CLEAR_TASK finishes every activity in the task, and
                            // the new FlatActivity, having no extras, opens the default bottom
                            // navigation screen.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
        )
    }

    override fun setTheme(isDark: Boolean) {
        setNewTheme(isDark)
    }

    override fun showLinkAccounts() {
        // FlatActivity.onActivityResult does not check this request code.
        startActivityForResult(Intent(this, LinkAccountsActivity::class.java), 196)
    }

    override fun onConfirmDialogPositiveClick() {
        presenter.onLinkAccountConfirm()
    }

    /**
     * A negative answer triggers no presenter call.
     */
    override fun onConfirmDialogNegativeClick() {

    }
}
