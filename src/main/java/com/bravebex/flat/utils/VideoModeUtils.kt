/*
 * Returns true for any video type other than 0 and 1.
 */
package com.bravebex.flat.utils

object VideoModeUtils {

    fun isGyroscopeAvailable(videoType: Int): Boolean {
        return videoType != 0
            && videoType != 1
    }
}
