/*
 * Progress snapshot for one player tag: state flags, duration, position and buffering.
 */
package com.bravebex.viewer.events

data class ViewerProgressEvent(
    val tag: Int,
    val isPlaying: Boolean,
    val isBuffering: Boolean,
    val duration: Long,
    val position: Long,
    val bufferedPercentage: Int
)
