/*
 * Binds a name-entry screen to its presenter. Taps on OK and each text edit go to the presenter,
 * which calls back into the view methods here to toggle progress, error text, the confirmation
 * button and the restricted-symbols hint. Concrete subclasses supply the view and presenter types,
 * while the layout is the same for all of them.
 */
package `in`.bravebex.launcher.fragments

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import `in`.bravebex.launcher.presenters.BaseEnterNamePresenter
import `in`.bravebex.launcher.views.BaseEnterNameView
import `in`.bravebex.launchers.base.R
import kotlinx.android.synthetic.main.fragment_enter_name.*

abstract class BaseEnterNameFragment<K : BaseEnterNameView, T : BaseEnterNamePresenter<K>> :
        BaseMvpFragment<K, T>(), BaseEnterNameView {
    override val contentResId: Int = R.layout.fragment_enter_name

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sends the text as it is at tap time, so the presenter gets whatever is in the field,
        // including an empty string.
        okButton.setOnClickListener({
            presenter.onOkButtonClick(nameEditText.text.toString())
        })

        // For each edit Android calls beforeTextChanged, then onTextChanged, then
        // afterTextChanged. So the presenter first clears any error, then updates the hint, then
        // decides whether OK is enabled.
        nameEditText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                editable?.run {presenter.onNameChangedAfter(toString())}
            }

            override fun beforeTextChanged(charsequence: CharSequence?, start: Int, count: Int, after: Int) {
                presenter.onNameChangedBefore()
            }

            override fun onTextChanged(charsequence: CharSequence?, start: Int, before: Int, count: Int) {
                charsequence?.run { presenter.onNameChanged(toString()) }
            }
        })
    }

    // Progress and error are never shown together: entering progress hides the error line.
    override fun showProgress() {
        progressView.setVisible(true)
        verifyingTextView.setVisible(true)
        errorTextView.setVisible(false)
    }

    override fun hideProgress() {
        progressView.setVisible(false)
        verifyingTextView.setVisible(false)
        errorTextView.setVisible(false)
    }

    override fun showError(message: String) {
        // The ?. call skips the update when the view lookup yields nothing, instead of throwing.
        errorTextView?.let { it ->
            it.text = message
            it.setVisible(true)
        }
    }

    override fun hideError() {
        errorTextView?.let { it ->
            it.text = ""
            it.setVisible(false)
        }
    }

    override fun finishActivity() {
        baseActivity.finish()
    }

    override fun setConfirmationButtonEnable(isEnable: Boolean) {
        okButton.isEnabled = isEnable
    }

    override fun setSymbolsRestrictedHintMarked(isEnable: Boolean) {
        symbolsRestrictedTextView
            ?.setTextColor(ContextCompat.getColor(context,
                    if (isEnable) R.color.errorTextColor else R.color.textColorSecondary))
    }
}
