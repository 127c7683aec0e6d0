package `in`.bravebex.launcher.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment

/**
 * A DialogFragment whose dialog is built with a context that is known to be non-null: the
 * fragment's context, which exists from onAttach on.
 */
abstract class DialogFragmentWithContext : DialogFragment() {

    /** The fragment's arguments, or an empty Bundle when none were set. */
    val argumentsOrBundle: Bundle
        get() = arguments ?: Bundle()

    abstract fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return onCreateDialog(savedInstanceState, requireContext())
    }
}
