/*
 * Ties an on/off setting to a SharedPreferences key: fromSharedPreferences builds one from the
 * stored boolean, and save writes the current state back under the same key and logs it.
 */
package com.bravebex.flat.models

import android.content.SharedPreferences
import com.bravebex.infrastructure.FdLog

open class DoubleStateSavableSettingModel(
    state: Boolean,
    val key: String
) : DoubleStateSettingModel(state), Savable {

    companion object {

        fun fromSharedPreferences(
            key: String,
            preferences: SharedPreferences,
            defaultState: Boolean = false
        ): DoubleStateSavableSettingModel {
            // Falls back to defaultState (false unless given) when the key is absent.
            val newState = preferences.getBoolean(key, defaultState)
            return DoubleStateSavableSettingModel(newState, key)
        }
    }

    override fun save(preferences: SharedPreferences) {
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        preferences.edit().putBoolean(key, getState()).apply()
        FdLog.d("DoubleStateSettingModel", "save ${getState()} to shared preferences with key $key")
    }
}
