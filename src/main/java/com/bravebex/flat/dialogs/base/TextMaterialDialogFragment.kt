/*
 * Builds a MaterialDialog from values stored in the fragment's arguments and reports its events
 * back to a listener. The Builder or newInstance writes the title, message and button texts into a
 * Bundle, each both as a string resource id and as a plain string, along with autoDismiss.
 * onCreateDialog reads them back and configures MaterialDialog.Builder. Button presses, cancel and
 * dismiss go to an IDialogListener, which is looked up when each event fires, and each call
 * carries requestCode.
 */
package com.bravebex.flat.dialogs.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.auth.R
import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext

class TextMaterialDialogFragment : DialogFragmentWithContext() {
    /**
     * Passed to every listener callback; 0 means unset, in which case onCreateDialog falls back to
     * targetRequestCode.
     */
    var requestCode = 0

    // Prefers the target fragment, falls back to the hosting activity
    private fun findListener(): IDialogListener? {
        // Called inside each event handler rather than cached, so it reflects the current target
        // fragment and host activity; returns null if neither implements IDialogListener.
        var listener = targetFragment as? IDialogListener
        if (listener == null) {
            listener = activity as? IDialogListener
        }
        return listener
    }

    /**
     * Keeps the code in this field as well, so onCreateDialog does not need its targetRequestCode
     * fallback unless the code passed was 0.
     */
    override fun setTargetFragment(fragment: Fragment?, requestCode: Int) {
        super.setTargetFragment(fragment, requestCode)

        this.requestCode = requestCode
    }

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        // For example, after setTargetFragment(f, 5) requestCode is already 5 and is kept; only a
        // 0 value is replaced by the target request code.
        if (requestCode == 0) {
            requestCode = targetRequestCode
        }
        val builder = MaterialDialog.Builder(context)

        // Each text is read first as a resource id and then as a string. The string is applied
        // second, so a non-empty string wins: a titleRes plus a titleString of "Hi" gives the
        // title "Hi". A missing or 0 id (getInt returns 0) and a null or empty string are skipped.
        with(argumentsOrBundle) {
            val titleRes = getInt(titleResKey)
            if (titleRes > 0) {
                builder.title(titleRes)
            }

            val titleString = getCharSequence(titleStringKey)
            if (titleString != null && titleString.length > 0) {
                builder.title(titleString)
            }

            val messageRes = getInt(messageResKey)
            if (messageRes > 0) {
                builder.content(messageRes)
            }

            val messageString = getCharSequence(messageStringKey)
            if (messageString != null && messageString.length > 0) {
                builder.content(messageString)
            }

            val positiveTextRes = getInt(positiveTextResKey)
            if (positiveTextRes > 0) {
                builder.positiveText(positiveTextRes)
            }

            val positiveTextString = getCharSequence(positiveTextStringKey)
            if (positiveTextString != null && positiveTextString.length > 0) {
                builder.positiveText(positiveTextString)
            }

            val negativeTextRes = getInt(negativeTextResKey)
            if (negativeTextRes > 0) {
                builder.negativeText(negativeTextRes)
            }

            val negativeTextString = getCharSequence(negativeTextStringKey)
            if (negativeTextString != null && negativeTextString.length > 0) {
                builder.negativeText(negativeTextString)
            }

            val neutralTextRes = getInt(neutralTextResKey)
            if (neutralTextRes > 0) {
                builder.neutralText(neutralTextRes)
            }

            val neutralTextString = getCharSequence(neutralTextStringKey)
            if (neutralTextString != null && neutralTextString.length > 0) {
                builder.neutralText(neutralTextString)
            }

            // Applied only when the key is present; otherwise the MaterialDialog builder's own
            // default stays.
            if (containsKey(autoDismissKey)) {
                builder.autoDismiss(getBoolean(autoDismissKey))
            }
        }

        // Colors come from fixed app resources whatever the arguments hold. After that, each
        // button and the cancel and dismiss events are wired to the listener.
        builder.titleColorRes(R.color.textColorPrimary)
                .contentColorRes(R.color.textColorPrimary)
                .positiveColorRes(R.color.colorAccent)
                .negativeColorRes(R.color.textColorSecondary)
                .neutralColorRes(R.color.textColorSecondary)
                .onPositive { _, _ ->
                    findListener()?.onPositive(requestCode)
                }
                .onNegative { _, _ ->
                    findListener()?.onNegative(requestCode)
                }
                .onNeutral { _, _ ->
                    findListener()?.onNeutral(requestCode)
                }
                .onAny{ _, which ->
                    findListener()?.onAny(requestCode, which)
                }
                .cancelListener {
                    // Cancel is also forwarded from this fragment's onCancel override, so the
                    // listener's onCancel can be reached through both paths.
                    findListener()?.onCancel(requestCode)
                }
                .dismissListener {
                    findListener()?.onDismiss(requestCode)
                }

        // The handlers capture this fragment, so they read requestCode when they fire, not when
        // the dialog is built.
        return builder.build()
    }

    /**
     * Lets the superclass handle the cancel first, then forwards it with the current requestCode.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        findListener()?.onCancel(requestCode)
    }

    /**
     * Lets the superclass run its dismiss handling, then notifies the listener.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        findListener()?.onDismiss(requestCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fluent collector of dialog texts. Each setter stores its value and returns the same Builder,
     * and build() hands everything to newInstance. The values 0 and the empty string mean "not
     * set" and are skipped when the dialog is created; autoDismiss defaults to true.
     */
    class Builder {
        @StringRes protected var titleTextRes: Int = 0
        @StringRes protected var contentTextRes: Int = 0
        @StringRes protected var positiveTextRes: Int = 0
        @StringRes protected var neutralTextRes: Int = 0
        @StringRes protected var negativeTextRes: Int = 0
        protected var autoDismiss = true
        protected var titleText: CharSequence = ""
        protected var contentText: CharSequence = ""
        protected var positiveText: CharSequence = ""
        protected var neutralText: CharSequence = ""
        protected var negativeText: CharSequence = ""

        /**
         * CharSequence overloads; a non-empty value set here takes precedence over the matching
         * resource id when the dialog is shown.
         */
        fun title(title: CharSequence): Builder {
            titleText = title

            return this
        }

        fun content(content: CharSequence): Builder {
            contentText = content

            return this
        }

        fun positiveText(text: CharSequence): Builder {
            positiveText = text

            return this
        }

        fun negativeText(text: CharSequence): Builder {
            negativeText = text

            return this
        }

        fun neutralText(text: CharSequence): Builder {
            neutralText = text

            return this
        }

        /**
         * Int overloads; Kotlin picks these for Int arguments, so title(R.string.x) stores a
         * resource id rather than text.
         */
        fun title(@StringRes title: Int): Builder {
            titleTextRes = title

            return this
        }

        fun content(@StringRes content: Int): Builder {
            contentTextRes = content

            return this
        }

        fun positiveText(@StringRes text: Int): Builder {
            positiveTextRes = text

            return this
        }

        fun negativeText(@StringRes text: Int): Builder {
            negativeTextRes = text

            return this
        }

        fun neutralText(@StringRes text: Int): Builder {
            neutralTextRes = text

            return this
        }

        /**
         * build() always writes this flag into the arguments, so dialogs made through the Builder
         * always apply it.
         */
        fun autoDismiss(value: Boolean): Builder {
            autoDismiss = value

            return this
        }

        /**
         * Each call creates a new fragment from the current values, leaving the builder reusable.
         */
        fun build(): TextMaterialDialogFragment {
            return TextMaterialDialogFragment
                    .newInstance(titleTextRes, titleText,
                            contentTextRes, contentText,
                            positiveTextRes, positiveText,
                            negativeTextRes, negativeText,
                            neutralTextRes, neutralText, autoDismiss)
        }
    }

    companion object {
        /**
         * Bundle keys shared by newInstance, which writes them, and onCreateDialog, which reads
         * them; changing a key on one side only would drop that value.
         */
        private const val titleResKey = "titleRes"
        private const val messageResKey = "messageRes"
        private const val positiveTextResKey = "positiveTextRes"
        private const val negativeTextResKey = "negativeTextRes"
        private const val neutralTextResKey = "neutralTextRes"
        private const val autoDismissKey = "autoDismiss"
        private const val titleStringKey = "titleString"
        private const val messageStringKey = "messageString"
        private const val positiveTextStringKey = "positiveTextString"
        private const val negativeTextStringKey = "negativeTextString"
        private const val neutralTextStringKey = "neutralTextString"

        /**
         * Every key is written even when left at its default, so onCreateDialog sees 0 or empty
         * for anything unset. autoDismiss has no default and must be passed.
         */
        fun newInstance(@StringRes titleTextId: Int = 0, titleTextString: CharSequence = "",
                        @StringRes messageTextId: Int = 0, messageTextString: CharSequence = "",
                        @StringRes positiveTextId: Int = 0, positiveTextString: CharSequence = "",
                        @StringRes negativeTextId: Int = 0, negativeTextString: CharSequence = "",
                        @StringRes neutralTextId: Int = 0, neutralTextString: CharSequence = "",
                        autoDismiss: Boolean): TextMaterialDialogFragment {
            val textMessageDialogFragment = TextMaterialDialogFragment()

            val args = Bundle().apply {
                putInt(positiveTextResKey, positiveTextId)
                putInt(negativeTextResKey, negativeTextId)
                putInt(neutralTextResKey, neutralTextId)
                putInt(titleResKey, titleTextId)
                putInt(messageResKey, messageTextId)
                putCharSequence(positiveTextStringKey, positiveTextString)
                putCharSequence(negativeTextStringKey, negativeTextString)
                putCharSequence(neutralTextStringKey, neutralTextString)
                putCharSequence(titleStringKey, titleTextString)
                putCharSequence(messageStringKey, messageTextString)
                putBoolean(autoDismissKey, autoDismiss)
            }

            // Stored as fragment arguments so the values are available when onCreateDialog runs,
            // including after the fragment is recreated.
            textMessageDialogFragment.arguments = args

            return textMessageDialogFragment
        }
    }
}
