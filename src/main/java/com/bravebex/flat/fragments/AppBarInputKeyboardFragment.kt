/*
 * Provides a full-width text field for writing one message, seeded with the text passed to
 * newInstance, which onCreate gives to the presenter. Each edit goes to presenter.changeMessage,
 * and the keyboard's Done action goes to presenter.onMessageSend. The presenter then calls
 * sendMessage, which returns the text to the target fragment. The back key inside the field and
 * taps on the empty area are also sent to the presenter, which decides when to close.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.bravebex.evry.R
import com.bravebex.flat.components.CustomEditText
import com.bravebex.flat.presenters.AppBarInputKeyboardPresenter
import com.bravebex.flat.views.AppBarInputKeyboardView
import com.bravebex.main.BaseMvpFragment
import kotlinx.android.synthetic.main.fragment_app_bar_input_keyboard.*
import org.jetbrains.anko.bundleOf

class AppBarInputKeyboardFragment : BaseMvpFragment<AppBarInputKeyboardView, AppBarInputKeyboardPresenter>(), AppBarInputKeyboardView {

    override val baseView: AppBarInputKeyboardFragment
        get() = this

    override val contentResId: Int
        get() = R.layout.fragment_app_bar_input_keyboard

    override fun createPresenter(): AppBarInputKeyboardPresenter {
        return AppBarInputKeyboardPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString returns null when the key is absent, so the presenter may receive a null
        // message.
        arguments?.let {
            presenter.message = it.getString(MESSAGE_KEY)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyContainer.setOnClickListener { presenter.onEmptyClick() }
        editTextView.apply {
            setListener(object : CustomEditText.onBackKeyListener {
                override fun onBack() {
                    presenter.onBackClick()
                }
            })
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // A null Editable is sent as an empty string, so the presenter always gets
                    // text.
                    presenter.changeMessage(s?.toString() ?: "")
                }
            })
            // Only Done is consumed; returning false for other actions leaves them to the default
            // editor handling.
            setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onMessageSend(v.text.toString())
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun onStop() {
        // Hides the soft keyboard before the fragment stops, so it does not stay open over the
        // next screen.
        baseActivity.hideKeyBoardIfOptions()
        super.onStop()
    }

    override fun onBack() {
        onBackPressed()
    }

    override fun setText(message: String) {
        editTextView.apply {
            // Setting the text fires the TextWatcher above, so presenter.changeMessage also
            // receives this message.
            setText(message)
            // Moves the cursor to the end of the new message.
            Selection.setSelection(text, text.length)
        }
    }

    override fun showKeyboard() {
        // The field must have focus before showSoftInput, or the request has no view to attach the
        // keyboard to.
        editTextView.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editTextView, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun sendMessage(message: String) {
        // The result goes straight to the target fragment's onActivityResult, not through the
        // activity, and is read under INTENT_DATA_MESSAGE. With no target fragment set, nothing is
        // delivered.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().apply { putExtra(INTENT_DATA_MESSAGE, message) })
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val MESSAGE_KEY = "messageKey"
        /**
         * Public so the receiving fragment can read the message out of the result intent.
         */
        const val INTENT_DATA_MESSAGE = "message"
        fun newInstance(message: String): AppBarInputKeyboardFragment {
            val fragment = AppBarInputKeyboardFragment()
            fragment.arguments = bundleOf(MESSAGE_KEY to message)
            return fragment
        }
    }
}
