/*
 * Shows a yes/no confirmation dialog whose title, message and button labels are string resource
 * IDs kept in the fragment arguments. newInstance packs the four IDs into a Bundle, and
 * onCreateDialog reads them back to build a MaterialDialog. Each button click is reported to the
 * target fragment or, if there is none, to the hosting activity, and then the dialog is dismissed.
 */
package com.bravebex.flat.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.auth.R
import com.bravebex.evry.extensions.getColorCompat
import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext

class ConfirmationDialogFragment : DialogFragmentWithContext() {
    /**
     * A target fragment or activity that implements this gets a direct call for the chosen button
     * instead of a result code.
     */
    interface ConfirmDialogListener {
        fun onConfirmDialogPositiveClick()
        fun onConfirmDialogNegativeClick()
    }

    companion object {
        private val titleKey = "title"
        private val messageKey = "message"
        private val positiveTextKey = "positiveText"
        private val negativeTextKey = "negativeText"

        /**
         * Only title and message are required; newInstance(a, b) stores a and b plus the default
         * yes and no label IDs under the four keys.
         */
        fun newInstance(@StringRes titleTextId: Int, @StringRes messageTextId: Int,
                        @StringRes positiveTextId: Int = com.bravebex.evry.R.string.flat_confirmation_yes,
                        @StringRes negativeTextId: Int = com.bravebex.evry.R.string.flat_confirmation_no): ConfirmationDialogFragment {
            val result = ConfirmationDialogFragment()
            val arguments = Bundle()
            arguments.putInt(positiveTextKey, positiveTextId)
            arguments.putInt(negativeTextKey, negativeTextId)
            arguments.putInt(titleKey, titleTextId)
            arguments.putInt(messageKey, messageTextId)
            result.arguments = arguments
            return result
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        val bundle = argumentsOrBundle

        return MaterialDialog.Builder(context)
                .title(bundle.getInt(titleKey))
                .content(bundle.getInt(messageKey))
                .positiveText(bundle.getInt(positiveTextKey))
                .positiveColor(context.getColorCompat(R.color.colorAccent))
                .onPositive { _, _ ->
                    val target = targetFragment

                    // A target fragment takes priority over the activity; a target that is not a
                    // listener gets RESULT_OK through onActivityResult with its request code and
                    // no data.
                    if (target != null) {
                        val listener = target as? ConfirmDialogListener

                        if (listener != null) {
                            listener.onConfirmDialogPositiveClick()
                        } else {
                            target.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
                        }
                    } else {
                        (activity as? ConfirmDialogListener)?.onConfirmDialogPositiveClick()
                    }

                    // Dismissal follows dispatch in every branch, even when neither the target nor
                    // the activity handles the click.
                    dismiss()
                }
                .negativeText(bundle.getInt(negativeTextKey))
                .negativeColor(context.getColorCompat(R.color.textColorSecondary))
                .onNegative { _, _ ->
                    val target = targetFragment

                    if (target != null) {
                        val listener = target as? ConfirmDialogListener

                        if (listener != null) {
                            listener.onConfirmDialogNegativeClick()
                        } else {
                            // Mirrors the positive path but reports RESULT_CANCELED, so
                            // onActivityResult receivers can tell the two buttons apart.
                            target.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null)
                        }
                    } else {
                        (activity as? ConfirmDialogListener)?.onConfirmDialogNegativeClick()
                    }

                    dismiss()
                }.build()
    }
}
