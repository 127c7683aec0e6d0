/*
 * Runs a phone-number entry screen: it forwards clicks and text edits to a presenter, and it
 * carries out the view commands the presenter sends back, such as showing progress, errors,
 * country flags or the next screen. When the presenter calls verifyPhone, the typed number goes to
 * Firebase PhoneAuthProvider, and each verification callback is routed back to the presenter,
 * which decides how to navigate. The edit-text subscription held in phoneQueryDisposable is
 * created in onViewCreated and must be disposed in onDestroyView.
 */
package `in`.bravebex.fragments

import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.view.View
import com.example.firebaseauthentication.R
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.bravebex.main.toObservable
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.squareup.picasso.Picasso
import `in`.bravebex.dialogs.CountriesListDialog
import `in`.bravebex.models.CountryModel
import `in`.bravebex.presenters.PhoneNumberPresenter
import `in`.bravebex.utils.PhoneUtils
import `in`.bravebex.views.PhoneNumberView
import io.michaelrocks.lightsaber.getInstance
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_phone_number.*
import java.util.concurrent.TimeUnit

class PhoneNumberFragment : BaseMvpFragment<PhoneNumberView, PhoneNumberPresenter>(), PhoneNumberView {

    override val baseView = this

    override val contentResId = R.layout.fragment_phone_number

    /**
     * Created on the first verifyPhone call, not when the fragment is built.
     */
    private val phoneAuthProvider: PhoneAuthProvider by lazy { PhoneAuthProvider.getInstance() }
    /**
     * Is non-null only between onViewCreated and onDestroyView. It is cleared there, so a
     * recreated view subscribes again.
     */
    private var phoneQueryDisposable: Disposable? = null

    companion object {

        val DIALOG_TAG = PhoneNumberFragment::class.java.simpleName + "_dialog"

        fun newInstance(): PhoneNumberFragment {
            return PhoneNumberFragment()
        }
    }

    /**
     * The presenter comes from the injector rather than being constructed here.
     */
    override fun createPresenter(): PhoneNumberPresenter = appInjector.getInstance(PhoneNumberPresenter::class)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        verifyButton.setOnClickListener {
            presenter.onVerifyClick()
        }

        countryImageView.setOnClickListener {
            presenter.onCountryClick()
        }


        // distinctUntilChanged drops an emission equal to the one just before it. For example,
        // "+1", "+1", "+12" gives two onPhoneQueryChanged calls.
        phoneQueryDisposable = phoneNumberEditText
                .toObservable()
                .distinctUntilChanged()
                .subscribe { presenter.onPhoneQueryChanged(it) }

        // This watcher runs alongside the observable above and has no de-duplication. Every edit
        // calls onPhoneNumberChangedBefore first, then onPhoneNumberChanged with the full current
        // text.
        phoneNumberEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                editable?.let { presenter.onPhoneNumberChanged(it.toString()) }
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                presenter.onPhoneNumberChangedBefore()
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })


    }

    override fun showProgress() {
        progressView?.setVisible(true)
        verifyingTextView?.setVisible(true)
        errorTextView.setVisible(false)
    }

    override fun hideProgress() {
        progressView?.setVisible(false)
        verifyingTextView?.setVisible(false)
        errorTextView?.setVisible(false)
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

    /**
     * For example, code "44" becomes "+44". The cursor moves to the end so typing continues after
     * the code. setText also fires the watchers registered in onViewCreated.
     */
    override fun initPhoneNumberWithCode(code: String) {
        phoneNumberEditText?.let {
            it.setText("+$code")
            // An EditText's text is an Editable, which is Spannable, so the cast lets Selection
            // place the cursor.
            Selection.setSelection(it.text as Spannable, it.length())
        }
    }

    override fun setPhoneNumber(phone: String) {
        phoneNumberEditText?.let {
            it.setText(phone)
            Selection.setSelection(it.text as Spannable, it.length())
        }
    }

    /**
     * Reads the number at call time and asks Firebase to verify it with a 60-second timeout, tying
     * the callbacks to baseActivity.
     */
    override fun verifyPhone() {

        val phoneNumber = phoneNumberEditText.text.toString()
        phoneAuthProvider.verifyPhoneNumber(
                phoneNumber,
                60L,
                TimeUnit.SECONDS,
                baseActivity,
                object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    // Firebase calls this when it completes verification without the user typing a
                    // code, so the presenter gets a credential directly.
                    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                        presenter.onVerificationCompleted(credential)
                    }

                    override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                        // The number captured at request time is passed on; the resending token
                        // is not passed on.
                        presenter.onCodeSent(verificationId, phoneNumber)
                    }

                    // Any failure, including an invalid number, reaches the presenter here as a
                    // FirebaseException.
                    override fun onVerificationFailed(e: FirebaseException) {
                        presenter.onVerificationFailed(e)
                    }
                })

    }

    override fun showCodePhoneFragment(verificationId: String, phoneNumber: String) {
        baseActivity.replaceFragment(PhoneCodeFragment.newInstance(verificationId, phoneNumber), true)
    }

    override fun showEnterNameFragment() {
        baseActivity.replaceFragment(EnterNameFragment.newInstance(), true)
    }

    /**
     * A null country shows the unknown-country icon directly. Otherwise Picasso loads the asset
     * image and falls back to that same icon while loading and on error.
     */
    override fun setCountryImage(item: CountryModel?) {

        item?.let {
            val countryUri = PhoneUtils.getCountryUriFromAssets(it)
            Picasso.with(context)
                    .load(countryUri)
                    .placeholder(R.drawable.ic_unknown_country)
                    .error(R.drawable.ic_unknown_country)
                    .fit()
                    .centerCrop()
                    .into(countryImageView)
        } ?: run {
            countryImageView.setImageResource(R.drawable.ic_unknown_country)
        }


    }

    /**
     * The dialog is shown under DIALOG_TAG through the fragment's fragmentManager.
     */
    override fun showCountriesDialog(countries: List<CountryModel>, currentCountry: CountryModel) {
        CountriesListDialog.newInstance(countries, currentCountry).show(fragmentManager, DIALOG_TAG)
    }

    /**
     * The safe call makes this a no-op once the view's widgets are gone.
     */
    override fun setEnablingConfirmationButton(isEnabled: Boolean) {
        verifyButton?.let { it.isEnabled = isEnabled }
    }

    /**
     * Disposing before super ends the text subscription while the edit text still exists, so no
     * emission reaches the presenter after teardown.
     */
    override fun onDestroyView() {
        phoneQueryDisposable?.dispose()
        phoneQueryDisposable = null
        super.onDestroyView()
    }

}
