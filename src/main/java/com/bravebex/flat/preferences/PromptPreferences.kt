/*
 * Stores one flag, whether the resource-list swipe prompt was cancelled, in a private
 * SharedPreferences file named after this object's class. Reads return false until the setter has
 * written a value.
 */
package com.bravebex.flat.preferences

import android.content.Context
import android.content.SharedPreferences

object PromptPreferences {

    private val preferencesName = PromptPreferences::class.java.name

    fun isCancelledResourceListSwipePrompt(context: Context): Boolean =
        getPreferences(context).getBoolean("swipePromptKey", false)

    fun setCancelledResourceListSwipePrompt(context: Context, enabled: Boolean) {
        getPreferences(context).edit().putBoolean("swipePromptKey", enabled).apply()
    }

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
}
