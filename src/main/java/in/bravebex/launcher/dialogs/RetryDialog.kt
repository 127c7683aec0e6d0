package `in`.bravebex.launcher.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Asks whether to try again. OK and Cancel go to the host activity when it is a RetryListener; it
 * cannot be dismissed without a choice.
 */
class RetryDialog : DialogFragmentWithContext() {

    interface RetryListener {
        fun onRetryClick()
        fun onRetryCancelClick()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        isCancelable = false
        val arguments = arguments ?: Bundle()
        return MaterialDialog.Builder(context)
                .title(arguments.getString(KEY_TITLE, ""))
                .content(arguments.getString(KEY_MESSAGE, ""))
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive { _, _ -> (activity as? RetryListener)?.onRetryClick() }
                .onNegative { _, _ -> (activity as? RetryListener)?.onRetryCancelClick() }
                .build()
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"

        fun newInstance(title: String, message: String): RetryDialog =
                RetryDialog().apply {
                    arguments = Bundle().apply {
                        putString(KEY_TITLE, title)
                        putString(KEY_MESSAGE, message)
                    }
                }
    }
}
