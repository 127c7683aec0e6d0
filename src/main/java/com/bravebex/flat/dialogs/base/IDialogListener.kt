/*
 * Dialog event callbacks keyed by request code; each has an empty default body, so implementers
 * override only the events they handle.
 */
package com.bravebex.flat.dialogs.base

import com.afollestad.materialdialogs.DialogAction

interface IDialogListener {
    fun onPositive(requestCode: Int) {
    }
    fun onDismiss(requestCode: Int) {
    }
    fun onCancel(requestCode: Int) {
    }
    fun onNegative(requestCode: Int) {
    }
    fun onNeutral(requestCode: Int) {
    }
    fun onAny(requestCode: Int, action: DialogAction) {
    }
}
