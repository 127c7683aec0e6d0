/*
 * Builds the selectable country list from the bundled countries.json asset, with the phone's own
 * country first. requestAssetCountries asks PhoneCountryInteractor for the phone country. All
 * reading, parsing, filtering and sorting happens inside that callback before the result reaches
 * the caller. Nothing is cached, so each call parses the asset again.
 */
package `in`.bravebex.interactors

import android.content.res.AssetManager

import com.bravebex.infrastructure.FdLog
import com.bravebex.interactors.PhoneCountryInteractor
import com.bravebex.main.safetyRead

import `in`.bravebex.models.CountryModel

import java.util.Collections

import javax.inject.Inject

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CountryInteractor @Inject constructor(private val assetManager: AssetManager,
                                            private val phoneCountryInteractor: PhoneCountryInteractor) {
    /**
     * The callback always gets a list. It is empty when the asset is missing or blank, and partial
     * and unsorted if a JSONException interrupts parsing.
     */
    fun requestAssetCountries(callback: (List<CountryModel>) -> Unit) {
        phoneCountryInteractor.requestPhoneCountry { phoneCountry ->
            val result = mutableListOf<CountryModel>()

            val countriesJson = assetManager.safetyRead("countries.json")

            if (countriesJson != null && countriesJson.isNotEmpty()) {
                try {
                    val array = JSONArray(countriesJson)
                    for (index in 0 until array.length()) {
                        // optJSONObject gives null for non-object slots, which are skipped, and
                        // optString gives an empty string for absent keys.
                        val countryJson: JSONObject? = array.optJSONObject(index)
                        countryJson?.let { obj ->
                            val model = CountryModel(obj.optString("code"), obj.optString("country"))

                            if ((model.code.isNotEmpty() && model.country.isNotEmpty()) || model.title.isNotEmpty()) {
                                result.add(model)
                            }
                        }
                    }

                    // The phone's own country goes first, the rest are ordered by title
                    Collections.sort(result) { first, second ->
                        when {
                            // For example, with phone country "IN", an "IN" entry comes before
                            // "US" whatever their titles. Two matches, or two non-matches, compare
                            // by title.
                            first.code == phoneCountry && second.code != phoneCountry -> -1
                            second.code == phoneCountry && first.code != phoneCountry -> 1
                            else -> first.title.compareTo(second.title)
                        }
                    }
                } catch (e: JSONException) {
                    FdLog.e(e)
                }

            }
            callback.invoke(result)
        }
    }
}
