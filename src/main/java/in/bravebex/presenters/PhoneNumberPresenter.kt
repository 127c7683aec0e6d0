/*
 * Drives a phone-number sign-in screen: it works out which country a typed number belongs to,
 * keeps the confirm button enabled only for numbers libphonenumber accepts, and passes Firebase
 * phone-verification results to the view or the event bus. onCreate loads the default phone
 * country and the country list through callbacks. onStart reads the lateinit phoneCountry, so the
 * country callback must have run first. As the user types, onPhoneNumberChanged re-detects the
 * country from the leading digits and onPhoneQueryChanged reformats the text. A Firebase token
 * becomes either a link request or an auth request, depending on whether a token came from the
 * sticky AuthenticatedEvent.
 */
package `in`.bravebex.presenters

import android.content.Context
import com.example.firebaseauthentication.R
import com.bravebex.interactors.PhoneCountryInteractor
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import `in`.bravebex.events.CountryClickEvent
import `in`.bravebex.events.FirebaseAccessTokenEvent
import `in`.bravebex.events.FirebaseAuthCredentialEvent
import `in`.bravebex.events.FirebaseAuthResponseEvent
import `in`.bravebex.events.FirebaseLinkRequestEvent
import `in`.bravebex.events.FirebaseRequestEvent
import `in`.bravebex.interactors.CountryInteractor
import `in`.bravebex.models.CountryModel
import `in`.bravebex.views.PhoneNumberView
import java.util.Locale
import javax.inject.Inject

class PhoneNumberPresenter
@Inject constructor(
	private val countryInteractor: CountryInteractor,
	private val phoneCountryInteractor: PhoneCountryInteractor
) : BaseMvpPresenter<PhoneNumberView>() {

	private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
	// Non-null only when an AuthenticatedEvent was found in onCreate; onEvent uses it to choose
	// between a link request and an auth request.
	private var bravebexToken: String? = null
	private var countries = emptyList<CountryModel>()
	private lateinit var phoneCountry: CountryModel
	private lateinit var defaultPhoneCountryString: String
	private lateinit var defaultPhoneCodeString: String
	// Set when the last detection found no country, so the next change re-detects even if the
	// current code still prefixes the number.
	private var countryUnresolved = false

	override fun onCreate(context: Context) {
		super.onCreate(context)
		phoneCountryInteractor.requestPhoneCountry(
			{ country ->
				defaultPhoneCountryString = country
				// getPhoneCode searches countries, so the code is empty unless the asset list has
				// already been loaded.
				defaultPhoneCodeString = getPhoneCode(defaultPhoneCountryString)
				phoneCountry = CountryModel(defaultPhoneCodeString, defaultPhoneCountryString)
			}
		)
		countryInteractor.requestAssetCountries(
			{ countries ->
				this.countries = countries
			}
		)
		getStickyEvent(AuthenticatedEvent::class.java)?.let { event ->
			bravebexToken = event.bravebexToken
		}
	}

	override fun onStart() {
		super.onStart()
		view?.let { view ->
			view.setCountryImage(phoneCountry)
			view.setEnablingConfirmationButton(false)
			view.initPhoneNumberWithCode(phoneCountry.code)
		}
	}

	fun onVerificationCompleted(credential: PhoneAuthCredential) {
		post(FirebaseAuthCredentialEvent(credential))
	}

	fun onCodeSent(verificationId: String, phoneNumber: String) {
		view?.showCodePhoneFragment(verificationId, phoneNumber)
	}

	fun onVerificationFailed(exception: FirebaseException) {
		context?.let { context ->
			view?.let { view ->
				view.hideProgress()
				// Maps the Firebase exception type to a user message, with a generic internal
				// error for any other type.
				val message = when (exception) {
					is FirebaseAuthInvalidCredentialsException -> context.getString(R.string.firebase_auth_phone_number_wrong_format_error)
					is FirebaseTooManyRequestsException -> context.getString(R.string.firebase_auth_sms_quota_error)
					else -> context.getString(R.string.firebase_auth_internal_error)
				}
				view.showError(message)
			}
		}
	}

	fun onCountryClick() {
		view?.let { view ->
			view.showCountriesDialog(countries, phoneCountry)
		}
	}

	fun onVerifyClick() {
		view?.let { view ->
			view.showProgress()
			view.verifyPhone()
		}
	}

	fun onPhoneNumberChangedBefore() {
		view?.hideError()
	}

	fun onPhoneNumberChanged(plusPhone: String) {
		if (!plusPhone.isEmpty()) {
			// Drops the leading character, taken to be "+", so "+4915" becomes "4915" before any
			// prefix checks.
			val phone = plusPhone.substring(1)
			// Re-detect the country when it was unresolved or the number no longer matches its code
			if (countryUnresolved || (phoneCountry.code.isNotEmpty() && !phone.startsWith(phoneCountry.code))) {
				countryUnresolved = false
				// The default country wins whenever its code prefixes the number, even if another
				// country shares that code.
				val newCountry = if (defaultPhoneCodeString.isNotEmpty() && phone.startsWith(defaultPhoneCodeString)) {
					defaultPhoneCountryString
				} else {
					getPhoneCountry(phone)
				}
				if (newCountry.isNotEmpty()) {
					phoneCountry = CountryModel(getPhoneCode(newCountry), newCountry)
					view?.setCountryImage(phoneCountry)
				} else {
					// A null image clears the flag, and countryUnresolved keeps detection running
					// on later changes.
					view?.setCountryImage(null)
					countryUnresolved = true
				}
			}
		}
		view?.run {
			// Parses the digits with the current country as region, so the button state follows
			// any country change made above.
			val phoneNumber = getPhoneNumber(plusPhone)
			setEnablingConfirmationButton(isValidNumber(phoneNumber))
		}
	}

	fun onPhoneQueryChanged(query: String) {
		val number = getInternationalPhoneNumber(query)
		// The text is written back only when formatting changed it, so an already formatted number
		// is not set again.
		if (number != query) {
			view?.setPhoneNumber(number)
		}
	}

	fun onEventMainThread(event: FirebaseAccessTokenEvent) {
		when (event.status) {
			SocialBaseEvent.STATUS_LOADING -> {
				view?.showProgress()
			}
			SocialBaseEvent.STATUS_LOADED -> {
				// With an empty token the LOADED status does nothing and the progress indicator
				// stays shown.
				if (event.accessToken.isNotEmpty()) {
					postSticky(UserAuthenticatedRequestEvent(UserAuthenticatedData("firebase", event.accessToken)))
					view?.hideProgress()
					view?.showEnterNameFragment()
				}
			}
			SocialBaseEvent.STATUS_FAILED -> {
				view?.hideProgress()
			}
			SocialBaseEvent.STATUS_NOT_AUTHORIZED -> {
				view?.hideProgress()
			}
		}
	}

	fun onEvent(event: FirebaseAuthResponseEvent) {
		if (event.token.isNotEmpty()) {
			// With a stored Bravebex token, the Firebase token is sent as a link request instead
			// of a new auth request.
			if (bravebexToken != null) {
				post(FirebaseLinkRequestEvent(0, event.token))
			} else {
				post(FirebaseRequestEvent(FirebaseRequestEvent.REQUEST_AUTH, 0, "", event.token))
			}
		}
	}

	fun onEventMainThread(event: CountryClickEvent) {
		// The chosen country becomes the new default, so later typing that starts with its code
		// keeps this country.
		defaultPhoneCodeString = event.country.code
		defaultPhoneCountryString = event.country.country
		phoneCountry = CountryModel(defaultPhoneCodeString, defaultPhoneCountryString)
		view?.run {
			setCountryImage(phoneCountry)
			initPhoneNumberWithCode(phoneCountry.code)
		}
	}

	private fun getPhoneNumber(phone: String): Phonenumber.PhoneNumber? {
		if (!phone.isEmpty()) {
			try {
				// Only digits are passed, without "+"; for example "+44 20" is parsed as "4420",
				// with the upper-cased country as region hint.
				return phoneNumberUtil.parse(phone.replace("[^0-9]".toRegex(), ""), phoneCountry.country.toUpperCase(Locale.US))
			} catch (ignore: NumberParseException) {
				// an unparsable number is treated as no number
			}
		}
		return null
	}

	private fun getPhoneCode(phoneCountry: String): String {
		// Matches case-insensitively, and the first matching entry wins; an unknown country gives
		// an empty code.
		val item = countries.firstOrNull { it.country.equals(phoneCountry, ignoreCase = true) }
		return item?.code ?: ""
	}

	private fun getPhoneCountry(phone: String): String {
		var country = ""
		var maxLength = 0
		// Only the first three digits are compared, so a code longer than three digits can never
		// match.
		val code = phone.substring(0, Math.min(3, phone.length))
		// Picks the country with the longest code that prefixes the number
		countries.filter {
			it.code.length <= code.length && code.substring(0, it.code.length).equals(it.code, ignoreCase = true)
		}.forEach {
			// Strict comparison keeps the earliest country among codes of equal length. For
			// "4915", the compared prefix is "491"; codes "4" and "49" both match, and "49" wins.
			if (it.code.length > maxLength) {
				country = it.country
				maxLength = it.code.length
			}
		}
		return country
	}

	private fun isValidNumber(phoneNumber: Phonenumber.PhoneNumber?): Boolean {
		// False for null, meaning empty or unparsable input, and for numbers without a national
		// part.
		return phoneNumber != null && phoneNumber.hasNationalNumber() && phoneNumberUtil.isValidNumber(phoneNumber)
	}

	private fun getInternationalPhoneNumber(phone: String): String {
		getPhoneNumber(phone)?.let { phoneNumber ->
			if (isValidNumber(phoneNumber)) {
				return phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
			}
		}
		// Fallback for invalid numbers: "+" plus the bare digits, so "1 (55" becomes "+155".
		return "+" + phone.replace("[^0-9]".toRegex(), "")
	}
}
