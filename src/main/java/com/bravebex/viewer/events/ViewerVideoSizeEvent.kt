package com.bravebex.viewer.events

/**
 * Video dimensions as two Ints, with no tag attached.
 */
data class ViewerVideoSizeEvent(val width: Int, val height: Int)
