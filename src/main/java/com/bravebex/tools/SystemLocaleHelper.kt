/*
 * Reads the country and language codes of the device's primary locale, using Configuration.locales
 * from API 24 (N) onward and the older Configuration.locale before that.
 */
package com.bravebex.tools

import android.annotation.TargetApi
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build

import java.util.Locale

object SystemLocaleHelper {
    @JvmStatic
    fun getSystemLocale(resources: Resources): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        getLocale(resources.configuration).country
    } else {
        getLegacyLocale(resources.configuration).country
    }

    @JvmStatic
    fun getSystemLanguage(resources: Resources): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        getLocale(resources.configuration).language
    } else {
        getLegacyLocale(resources.configuration).language
    }

    private fun getLegacyLocale(configuration: Configuration): Locale = configuration.locale

    @TargetApi(Build.VERSION_CODES.N)
    private fun getLocale(configuration: Configuration): Locale = configuration.locales.get(0)
}
