package com.bravebex.main

/**
 * A view shown as a dialog; the presenter closes it. DialogFragment's dismiss() fulfils it.
 */
interface BaseMvpDialogView {
    fun dismiss()
}
