/*
 * Remembers a preferred video quality in SharedPreferences and picks the matching VideoItem from a
 * list, falling back to the first item.
 */
package com.bravebex.flat.interactors

import android.content.SharedPreferences
import com.bravebex.remote.services.data.VideoItem
import javax.inject.Inject

class VideoQualityInteractor @Inject
constructor(private val preferences: SharedPreferences) {

    fun getDefaultQuality(videoItems: List<VideoItem>, callback: (VideoItem) -> Unit) {
        // Saved "720" with qualities ["480","720"] gives 1; no match gives -1 from indexOfFirst;
        // nothing saved gives 0.
        val index = loadDefaultQuality()?.takeIf(String::isNotEmpty)?.let { quality ->
            videoItems.indexOfFirst { it.quality == quality }
        } ?: 0
        val size = videoItems.size
        // Any out-of-range index falls back to 0, so the list must not be empty.
        callback(videoItems[if (index in 0..(size - 1)) index else 0])
    }

    fun setDefaultQuality(quality: String) {
        saveDefaultQuality(quality)
    }

    // Returns "" when nothing has been saved yet.
    private fun loadDefaultQuality() = preferences.getString(KEY_DEFAULT_QUALITY, "")

    private fun saveDefaultQuality(quality: String) {
        preferences.edit().putString(KEY_DEFAULT_QUALITY, quality).apply()
    }

    companion object {
        private const val KEY_DEFAULT_QUALITY = "defaultQuality"
    }
}
