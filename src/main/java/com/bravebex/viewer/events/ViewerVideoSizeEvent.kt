package com.bravebex.viewer.events

/**
 * Video dimensions for the player identified by tag.
 */
data class ViewerVideoSizeEvent(val tag: Int, val width: Int, val height: Int)
