/*
 * Works out the device's country code, preferring the SIM, then the mobile network, then the
 * system locale. It also checks that code against the configured comma-separated list of countries
 * allowed for phone authentication. Both answers come back through callbacks invoked
 * synchronously.
 */
package com.bravebex.interactors

import android.content.res.Resources
import android.telephony.TelephonyManager
import com.bravebex.social.IAuthConfiguration
import com.bravebex.tools.SystemLocaleHelper
import java.util.Locale
import javax.inject.Inject

class PhoneCountryInteractor
@Inject constructor(
        private val resources: Resources
        , private val telephonyManager: TelephonyManager
        , private val authConfiguration: IAuthConfiguration
) {
    fun requestPhoneCountry(callback: (country: String) -> Unit) {
        try {
            var country = telephonyManager.simCountryIso

            // Only two-letter codes are accepted; anything else falls through to the network
            // check.
            if (country != null && country.length == 2) {
                callback.invoke(country.lowercase(Locale.US))
                return
            } else if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                country = telephonyManager.networkCountryIso
                if (country != null && country.length == 2) {
                    callback.invoke(country.lowercase(Locale.US))
                    return
                }
            }
        } catch (ignore: Exception) {
            // Ignore;
        }
        // Reached when neither telephony source gives a two-letter code or when the telephony
        // calls throw.
        callback.invoke(SystemLocaleHelper.getSystemLocale(resources))
    }

    fun requestCountryAvailabilityForPhoneAuth(callback: (available: Boolean) -> Unit) {
        requestPhoneCountry { isCountryAvailable(it, callback) }
    }

    private fun isCountryAvailable(currentCountry: String, callback: (available: Boolean) -> Unit) {
        // Both sides are uppercased, so a config of "us,gb" matches the lowercase code "gb";
        // spaces around entries are kept as they are.
        callback.invoke(authConfiguration
                .availablePhoneCountries
                .split(",")
                .map { it.uppercase(Locale.US) }
                .contains(currentCountry.uppercase(Locale.US))
        )
    }
}
