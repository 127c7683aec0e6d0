package `in`.bravebex.utils

import android.net.Uri
import `in`.bravebex.models.CountryModel
import java.util.Locale

object PhoneUtils {
    private const val FLAGS_ASSETS_FOLDER = "file:///android_asset/flags/"

    /**
     * The flag image of the country in the app's assets, named by the lower-case ISO country
     * code, e.g. flags/de.png. Callers show a placeholder when the asset is missing.
     */
    fun getCountryUriFromAssets(item: CountryModel): Uri =
            Uri.parse(FLAGS_ASSETS_FOLDER + item.country.toLowerCase(Locale.US) + ".png")
}
