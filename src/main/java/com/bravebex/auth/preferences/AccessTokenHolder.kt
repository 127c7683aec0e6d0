/*
 * Stores one access token in the injected SharedPreferences under a fixed key; every write goes
 * through apply(), so the value is saved asynchronously.
 */
package com.bravebex.auth.preferences

import android.content.SharedPreferences

import javax.inject.Inject

class AccessTokenHolder @Inject constructor(private val preferences: SharedPreferences) {
    fun setBraveBexAccessToken(token: String?) {
        preferences.edit().putString(ACCESS_TOKEN_KEY, token).apply()
    }

    fun getBraveBexAccessToken() = preferences.getString(ACCESS_TOKEN_KEY, null)

    fun isAccessTokenExists(): Boolean {
        // A missing key and an empty string both count as no token.
        return getBraveBexAccessToken() != null && getBraveBexAccessToken().isNotEmpty()
    }

    fun clearAccessToken() {
        // Putting null through the SharedPreferences editor removes the key, so later reads return
        // the null default.
        preferences.edit().putString(ACCESS_TOKEN_KEY, null).apply()
    }

    companion object {
        private const val ACCESS_TOKEN_KEY = "accessToken"
    }
}
