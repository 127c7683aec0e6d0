/*
 * Keeps one user-data string in a private SharedPreferences file named after the class, with calls
 * to save, read and remove it.
 */
package com.bravebex.networking.data.local

import android.content.Context

class UserDataLocalStorage(context: Context) {

    private val preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)

    fun saveUserData(userData: String) {
        preferences.edit().putString(KEY_USER_DATA, userData).apply()
    }

    fun getUserData(): String? = preferences.getString(KEY_USER_DATA, null)

    fun removeUserData() {
        // clear() removes every key in this preferences file, not only the user-data key, and
        // apply() writes to disk asynchronously.
        preferences.edit().clear().apply()
    }

    companion object {
        private const val TAG = "UserDataLocalStorage"
        private const val KEY_USER_DATA = "USER_DATA"
    }
}
