/*
 * Holds a code and a country code, and derives a readable country name. Only code and country are
 * parcelled, in that order, and the parcel constructor reads them back in the same order; title is
 * recomputed from country on each construction.
 */
package `in`.bravebex.models

import android.os.Parcel
import android.os.Parcelable

import java.util.Locale

class CountryModel(val code: String, val country: String) : Parcelable {
    /**
     * Uses the default locale's display name, e.g. "IN" becomes "India" in English, trimming
     * characters at or below space.
     */
    val title: String = Locale("", country).displayCountry.trim { it <= ' ' }

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(country)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountryModel> {
        override fun createFromParcel(parcel: Parcel): CountryModel {
            return CountryModel(parcel)
        }

        override fun newArray(size: Int): Array<CountryModel?> {
            return arrayOfNulls(size)
        }
    }
}
