/*
 * Extension helpers that let a BaseActivity open fragments, show or dismiss dialogs, launch the VR
 * player and set its theme. The dialog helpers look up a tag in the support fragment manager
 * first, so showLoadingDialog and hideLoadingDialog must be given the same tag.
 */
package com.bravebex.flat.utils.extensions

import android.support.annotation.StringRes

import com.bravebex.auth.R
import com.bravebex.flat.dialogs.ConfirmationDialogFragment
import com.bravebex.flat.dialogs.ProgressDialogFragment
import com.bravebex.flat.dialogs.ShareDialogFragment
import com.bravebex.flat.fragments.PrivateSavesFragment
import com.bravebex.flat.fragments.ProfileFragment
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.main.BaseActivity
import com.bravebex.networking.pulse.services.data.ResourceModel

import io.michaelrocks.lightsaber.getInstance

fun BaseActivity.openPrivateSaves() = replaceFragment(PrivateSavesFragment.newInstance("me"), true)

fun BaseActivity.showShareDialog(item: ResourceModel) {
    // Skips showing when a fragment tagged SHARE_DIALOG already exists, so repeated taps do not
    // open two share dialogs.
    if (!isFragmentExist("SHARE_DIALOG")) {
        ShareDialogFragment.newInstance(item).show(supportFragmentManager, "SHARE_DIALOG")
    }
}

fun BaseActivity.showLoadingDialog(@StringRes titleId: Int? = null, @StringRes messageId: Int, tag: String) {
    // Only a ProgressDialogFragment under this tag blocks a new one; a fragment of another type
    // holding the same tag does not.
    if (supportFragmentManager.findFragmentByTag(tag) as? ProgressDialogFragment == null) {
        ProgressDialogFragment.newInstance(titleId, messageId).show(supportFragmentManager, tag)
    }
}

fun BaseActivity.hideLoadingDialog(tag: String) {
    (supportFragmentManager.findFragmentByTag(tag) as? ProgressDialogFragment)?.dismiss()
}

fun BaseActivity.showLinkingAccountsDialog() {
    // The dialog is shown only when the activity implements the confirmation listener; otherwise
    // the call does nothing.
    if (this is ConfirmationDialogFragment.ConfirmDialogListener) {
        ConfirmationDialogFragment.newInstance(R.string.base_link_account_dialog_title, R.string.base_link_account_dialog_message, R.string.base_link_account_dialog_yes, R.string.base_link_account_dialog_no).show(supportFragmentManager, "LINKING_ACCOUNTS_DIALOG")
    }
}

fun BaseActivity.showProfile(profileId: String) {
    // Blank or whitespace-only ids are ignored without any navigation.
    if (profileId.isNotBlank()) {
        replaceFragment(ProfileFragment.newInstance(profileId), true)
    }
}

fun BaseActivity.openPlayerVR(item: ResourceModel, mode: Int) {
    appInjector.getInstance(IAppTransitions::class).openVrPlayer(this, item, mode)
}

fun BaseActivity.setNewTheme(isDark: Boolean) {
    if (isDark) {
        setTheme(com.bravebex.evry.R.style.FlatDarkTheme)
    } else {
        setTheme(com.bravebex.evry.R.style.FlatLightTheme)
    }
}
