/*
 * Keeps the Bravebex permanent key in SharedPreferences under a single key. Reads return null when
 * nothing is stored, and writes are committed asynchronously through apply().
 */
package com.bravebex.fulldiveauth.preferences

import android.content.SharedPreferences

import javax.inject.Inject

class BravebexAuthenticationTokenHolder @Inject constructor(private val preferences : SharedPreferences) {

    var permanentKey: String?
        get() = preferences.getString(BRAVEBEX_AUTHENTICATION_TOKEN_KEY, null)
        set(token) {
            preferences.edit().apply { putString(BRAVEBEX_AUTHENTICATION_TOKEN_KEY, token) }.apply()
        }

    companion object {
        private const val BRAVEBEX_AUTHENTICATION_TOKEN_KEY = "permanentKey"
    }
}
