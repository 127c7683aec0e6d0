/*
 * Holds fixed float tuning values named for sensitivity, clip planes, field-of-view limits and
 * camera distance.
 */
package com.bravebex.viewer

object Constants {
    val MOVE_SENSITIVITY = 0.003f
    val FLING_SENSITIVITY = 0.001f
    val Z_NEAR = .1f
    val Z_FAR = 200f
    val MAX_FOV = 125f
    val MIN_FOV = 30f
    val FOV_ZOOM_STEP = 40f
    val CAMERA_ZOOM_STEP = 20f
    val DEFAULT_FOV = 86f
    val MAX_DISTANCE = 100f
    val DEFAULT_DISTANCE = 0f

}
