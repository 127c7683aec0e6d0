/*
 * Shows a one-button message dialog whose title, message and button label come from its arguments
 * bundle. Each of the three can be given either as a string resource ID or as plain text.
 * newInstance writes both forms under paired keys, onCreateDialog reads them back through
 * resolveText, and onDismiss reports back to the target fragment.
 */
package com.bravebex.flat.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.StringRes

import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat

import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext

class MessageDialogFragment : DialogFragmentWithContext() {

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        return MaterialDialog.Builder(context)
                .title(context.resolveText("titleResId", "title"))
                .titleColorRes(com.bravebex.auth.R.color.textColorPrimary)
                .content(context.resolveText("messageResId", "message"))
                .contentColorRes(com.bravebex.auth.R.color.textColorPrimary)
                .positiveText(context.resolveText("positiveResId", "positive"))
                .positiveColor(context.getColorCompat(R.color.colorPrompt))
                .build()
    }

    /**
     * Runs on every dismissal, whether by the button or otherwise, and always reports
     * BUTTON_POSITIVE as the result code with no data; with no target fragment nothing is sent.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        (targetFragment)?.onActivityResult(targetRequestCode, DialogInterface.BUTTON_POSITIVE, null)
        super.onDismiss(dialog)
    }

    /**
     * A resource ID above 0 wins over the text; a missing ID key reads as 0 from the Bundle, so in
     * that case the text under textKey is used.
     */
    private fun Context.resolveText(textKeyId: String, textKey: String): CharSequence = argumentsOrBundle.run {
        val resId = getInt(textKeyId)
        if (resId > 0) getString(resId) else getCharSequence(textKey)
    }

    companion object {

        /**
         * Zero IDs mean the text arguments are used instead; since positiveTextId defaults to a
         * resource, positiveText is shown only when positiveTextId is passed as 0.
         */
        fun newInstance(@StringRes titleTextId: Int = 0,
                        @StringRes messageTextId: Int = 0,
                        @StringRes positiveTextId: Int = R.string.flat_message_dialog_positive_button,
                        titleText:CharSequence = "",
                        messageText:CharSequence = "",
                        positiveText:CharSequence = ""): MessageDialogFragment {
            return MessageDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("titleResId", titleTextId)
                    putInt("messageResId", messageTextId)
                    putInt("positiveResId", positiveTextId)

                    putCharSequence("title", titleText)
                    putCharSequence("message", messageText)
                    putCharSequence("positive", positiveText)
                }
            }
        }
    }
}
