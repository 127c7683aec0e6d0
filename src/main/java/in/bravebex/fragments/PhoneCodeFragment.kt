/*
 * Screen where the user types the code sent to a phone number and asks for it to be checked.
 * newInstance packs the verification id and phone into arguments, and onCreate copies them onto
 * the presenter before any view exists. onViewCreated then wires the button, checkbox and text
 * field so each user action goes to the presenter. The presenter calls back through the view
 * methods to toggle progress, errors, the button and letter spacing, to move to the name screen,
 * and to prompt for contacts access.
 */
package `in`.bravebex.fragments

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.example.firebaseauthentication.R
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible

import `in`.bravebex.presenters.PhoneCodePresenter
import `in`.bravebex.views.PhoneCodeView

import kotlinx.android.synthetic.main.fragment_phone_code.*

import org.jetbrains.anko.bundleOf

class PhoneCodeFragment : BaseMvpFragment<PhoneCodeView, PhoneCodePresenter>(), PhoneCodeView {

    companion object {

        fun newInstance(verificationId: String, phone: String): PhoneCodeFragment {
            val fragment = PhoneCodeFragment()

            // These keys must match the ones read in onCreate; a mismatch leaves the presenter's
            // fields null, since getString returns null for a missing key.
            fragment.arguments = bundleOf(
                    "verificationId" to verificationId,
                    "phone" to phone
            )

            return fragment
        }
    }

    override val baseView: PhoneCodeFragment
        get() = this

    override val contentResId: Int
        get() = R.layout.fragment_phone_code

    override fun createPresenter(): PhoneCodePresenter {
        return PhoneCodePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate, so the presenter holds the id and phone before onViewCreated wires any
        // listener; with no arguments, both stay unset.
        arguments?.let {
            presenter.verificationId = it.getString("verificationId")
            presenter.phone = it.getString("phone")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        verifyButton.setOnClickListener {
            presenter.onVerifyButtonClick(codeEditTextView.text.toString())
        }

        // Reports the checkbox's starting state once, because the change listener fires only on
        // later toggles.
        presenter.onFriendsChecked(friendsCheckBox.isChecked)
        friendsCheckBox.setOnCheckedChangeListener { _, isChecked -> presenter.onFriendsChecked(isChecked) }

        codeEditTextView.addTextChangedListener(object : TextWatcher {
            // Re-reads the field rather than the editable; the safe call skips the update when the
            // synthetic view is no longer there.
            override fun afterTextChanged(editable: Editable) {
                codeEditTextView?.let {
                    presenter.onCodeChanged(it.text.toString())
                }
            }

            // Fires before every edit, ahead of onCodeChanged for the same change.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                presenter.onCodeChangedBefore()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Only the request code used in requestPermissions below is forwarded to the presenter.
        if (requestCode == 9679) {
            presenter.onPermissionsReceived()
        }
    }

    /**
     * Showing progress also hides any error; the safe calls skip views that are no longer there.
     */
    override fun showProgress() {
        progressView?.let { it.setVisible(true) }
        verifyingTextView?.let { it.setVisible(true) }
        errorTextView?.let { it.setVisible(false) }
    }

    /**
     * Also hides the error view, so calling this after showError removes the message from sight
     * while its text stays set.
     */
    override fun hideProgress() {
        progressView?.let { it.setVisible(false) }
        verifyingTextView?.let { it.setVisible(false) }
        errorTextView?.let { it.setVisible(false) }
    }

    override fun showError(message: String) {
        errorTextView?.let {
            it.text = message
            it.setVisible(true)
        }
    }

    override fun hideError() {
        errorTextView?.let {
            it.text = ""
            it.setVisible(false)
        }
    }

    override fun requestPermissions() {
        // Rationale is false both before the first request and after a permanent denial, so a
        // stored flag keyed by the permission name tells the two apart: when the flag is set, the
        // presenter hears of a cancel instead of a new prompt; otherwise the system dialog opens.
        val isRequestedBefore = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(Manifest.permission.READ_CONTACTS, false)
        if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                && isRequestedBefore) {
            presenter.onPermissionCanceled()
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 9679)
        }
    }

    override fun showNumber(phone: String) {
        // The string resource serves as a format pattern, with the phone as its one argument.
        titleView.text = context.getString(R.string.firebase_auth_code_for_number_title).format(phone)
    }

    override fun showEnterNameFragment() {
        baseActivity.replaceFragment(EnterNameFragment.newInstance(), true)
    }

    override fun setConfirmationButtonEnable(isEnable: Boolean) {
        verifyButton?.let {
            it.isEnabled = isEnable
        }
    }

    override fun setLargeLetterSpacingEnable(isEnable: Boolean) {
        // letterSpacing exists from API 21 onward, so older devices keep default spacing; 1.5f
        // puts 1.5 ems between characters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            codeEditTextView.letterSpacing = if (isEnable) 1.5f else 0f
        }
    }
}
