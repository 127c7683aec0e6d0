/*
 * Keeps the ad blocking switch through getProperty and setProperty, and loads the blocked domain
 * list from a bundled raw JSON resource.
 */
package com.bravebex.evry.model.data.local

import android.content.Context

import com.bravebex.evry.R
import com.bravebex.evry.extensions.getResourceAsString
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty

import io.reactivex.Single

import javax.inject.Inject

class AdBlockLocalDataSource @Inject constructor(val context: Context) {

    fun isAdBlockEnabled() = context.getProperty(KEY_USE_ADBLOCK, true)

    fun setAdBlockEnabled(value: Boolean) {
        context.setProperty(KEY_USE_ADBLOCK, value)
    }

    fun getDomainsBlackList(): Single<HashSet<String>> {
        // The work waits until subscription, so the resource read and the Gson parse run on the
        // subscriber's scheduler, and any failure reaches onError.
        return Single.fromCallable {
            val black = context.getResourceAsString(R.raw.domains_black_list)
            // The TypeToken subclass keeps the HashSet<String> type so Gson builds a set of
            // strings, and a repeated domain becomes one entry.
            Gson().fromJson<HashSet<String>>(black, object : TypeToken<HashSet<String>>() {}.type)
        }
    }

    companion object {
        private const val KEY_USE_ADBLOCK = "AdBlockLocalDataSource_KEY_USE_ADBLOCK"
    }
}
