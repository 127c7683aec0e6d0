package `in`.bravebex.views

import `in`.bravebex.models.CountryModel
import com.bravebex.main.BaseMvpView

/**
 * The phone number step of phone sign-in: country choice, number entry and verification.
 */
interface PhoneNumberView : BaseMvpView {
    fun showError(message: String)
    fun hideError()
    fun initPhoneNumberWithCode(code: String)
    fun setPhoneNumber(phone: String)
    fun verifyPhone()
    fun showCodePhoneFragment(verificationId: String, phoneNumber: String)
    fun showEnterNameFragment()
    fun setCountryImage(item: CountryModel?)
    fun showCountriesDialog(countries: List<CountryModel>, currentCountry: CountryModel)
    fun setEnablingConfirmationButton(isEnabled: Boolean)
}
