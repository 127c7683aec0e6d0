/*
 * Keeps per-network sharing toggles in a private SharedPreferences file named after this object's
 * class, keyed by the network string. getSharingItems builds its list from the stored flags, so a
 * value written by setSharingEnabled shows up on the next call.
 */
package com.bravebex.flat.preferences

import android.content.Context
import android.content.SharedPreferences

import com.bravebex.evry.R
import com.bravebex.flat.models.ShareProviderModel

internal object SharePreferences {

    private val preferencesName = SharePreferences::class.java.name

    /**
     * The order is fixed, Facebook first and Twitter second, and each item's flag is read at the
     * moment of the call.
     */
    fun getSharingItems(context: Context): List<ShareProviderModel> = listOf(
                    ShareProviderModel(
                            R.drawable.ic_facebook,
                            ShareProviderModel.FACEBOOK,
                            isSharingEnabled(context, ShareProviderModel.FACEBOOK)),
                    ShareProviderModel(
                            R.drawable.ic_twitter,
                            ShareProviderModel.TWITTER,
                            isSharingEnabled(context, ShareProviderModel.TWITTER)))

    /**
     * A network that was never written reads as false.
     */
    fun isSharingEnabled(context: Context, social: String): Boolean =
        getPreferences(context).getBoolean(social, false)

    fun setSharingEnabled(context: Context, social: String?, enabled: Boolean) {
        getPreferences(context).edit().putBoolean(social, enabled).apply()
    }

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
}
