package com.bravebex.main

import com.afollestad.materialdialogs.DialogAction

/**
 * The dialog's button and close callbacks that BaseMvpDialogFragment forwards; each does nothing
 * unless the presenter overrides it.
 */
interface IDialogPresenter {
    fun onPositive() {}

    fun onNeutral() {}

    fun onNegative() {}

    fun onAny(action: DialogAction) {}

    fun onDismiss() {}

    fun onCancel() {}
}
