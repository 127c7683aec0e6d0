package `in`.bravebex.launcher.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog

/**
 * An error message with one OK button. The click goes to the host activity when it is an
 * ErrorListener.
 */
class ErrorDialogFragment : DialogFragmentWithContext() {

    interface ErrorListener {
        fun onErrorPositiveClick()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val arguments = requireArguments()
        return MaterialDialog.Builder(context)
                .title(arguments.getInt(KEY_TITLE))
                .content(arguments.getInt(KEY_MESSAGE))
                .positiveText(android.R.string.ok)
                .onPositive { _, _ -> (activity as? ErrorListener)?.onErrorPositiveClick() }
                .build()
    }

    private fun requireArguments(): Bundle = arguments ?: throw IllegalStateException("ErrorDialogFragment $this has no arguments")

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"

        fun newInstance(@StringRes titleRes: Int, @StringRes messageRes: Int): ErrorDialogFragment =
                ErrorDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt(KEY_TITLE, titleRes)
                        putInt(KEY_MESSAGE, messageRes)
                    }
                }
    }
}
