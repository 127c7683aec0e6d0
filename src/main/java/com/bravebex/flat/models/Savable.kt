/*
 * Contract for objects that write themselves into the given SharedPreferences.
 */
package com.bravebex.flat.models

import android.content.SharedPreferences

interface Savable {
    fun save(preferences: SharedPreferences)
}
