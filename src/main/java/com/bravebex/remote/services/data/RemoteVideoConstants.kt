package com.bravebex.remote.services.data

import com.bravebex.VideoConstants

/**
 * Maps a video's meta tags to the player's viewing type and stereo mode, and back.
 * Viewing types: 0 flat, 1 flat 3D, 2 360, 3 180, 4 270. Modes: 0 flat (2D), 1 vertical 3D
 * (top-bottom), 2 horizontal 3D (left-right).
 */
object RemoteVideoConstants {
    const val TAG_2D = "2d"
    const val TAG_FLAT = "flat"
    const val TAG_360 = "360"
    const val TAG_180 = "180"
    const val TAG_270 = "270"
    const val TAG_VERTICAL_3D = "vertical3d"
    const val TAG_HORIZONTAL_3D = "horizontal3d"

    fun getVideoMode(vararg metaTags: String): Int = when {
        metaTags.contains(TAG_VERTICAL_3D) -> 1
        metaTags.contains(TAG_HORIZONTAL_3D) -> 2
        else -> 0
    }

    /**
     * The widest panorama tag wins; without one, a 3D mode makes the type flat 3D.
     */
    fun getVideoType(vararg metaTags: String): Int = when {
        metaTags.contains(TAG_360) -> 2
        metaTags.contains(TAG_270) -> 4
        metaTags.contains(TAG_180) -> 3
        getVideoMode(*metaTags) != 0 -> 1
        else -> 0
    }

    fun getMetaTags(videoMode: Int, videoType: Int): List<String> {
        val typeTag = when (videoType) {
            2 -> TAG_360
            3 -> TAG_180
            4 -> TAG_270
            else -> TAG_2D
        }
        val modeTag = when (videoMode) {
            1 -> TAG_VERTICAL_3D
            2 -> TAG_HORIZONTAL_3D
            else -> TAG_FLAT
        }
        return listOf(typeTag, modeTag)
    }

    /**
     * One of the VideoConstants.MODE_VIDEO_* codes for the type and mode the tags give.
     */
    fun getCombinedVideoMode(metaTags: List<String>): Int {
        val tags = metaTags.toTypedArray()
        val mode = getVideoMode(*tags)
        return when (getVideoType(*tags)) {
            2 -> when (mode) {
                1 -> VideoConstants.MODE_VIDEO_V360
                2 -> VideoConstants.MODE_VIDEO_H360
                else -> VideoConstants.MODE_VIDEO_360
            }
            3 -> when (mode) {
                1 -> VideoConstants.MODE_VIDEO_V180
                2 -> VideoConstants.MODE_VIDEO_H180
                else -> VideoConstants.MODE_VIDEO_180
            }
            4 -> when (mode) {
                1 -> VideoConstants.MODE_VIDEO_V270
                2 -> VideoConstants.MODE_VIDEO_H270
                else -> VideoConstants.MODE_VIDEO_270
            }
            else -> when (mode) {
                1 -> VideoConstants.MODE_VIDEO_V3D
                2 -> VideoConstants.MODE_VIDEO_H3D
                else -> VideoConstants.MODE_VIDEO_2D
            }
        }
    }
}
