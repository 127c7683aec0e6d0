/*
 * Shows an indeterminate progress dialog with a message and an optional title. Both are string
 * resource IDs that newInstance stores in the arguments under "message" and "title".
 */
package com.bravebex.flat.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext
import org.jetbrains.anko.bundleOf

class ProgressDialogFragment : DialogFragmentWithContext()
{
    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val arguments = argumentsOrBundle
        val builder = MaterialDialog.Builder(context)
                .content(arguments.getInt("message"))
                .progress(true, 0)
        // Zero is treated as no title, so a title is set only for a non-zero resource ID.
        val title = arguments.getInt("title")
        if (title != 0) {
            builder.title(title)
        }
        return builder.build()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(@StringRes titleId: Int?, @StringRes messageId: Int): ProgressDialogFragment {
            return ProgressDialogFragment().apply {
                arguments = bundleOf("title" to titleId,"message" to messageId)
            }
        }
    }
}
