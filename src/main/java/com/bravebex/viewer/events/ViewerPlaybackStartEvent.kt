/*
 * Start event naming video and audio streams; audioStream and contentType stay mutable.
 */
package com.bravebex.viewer.events

data class ViewerPlaybackStartEvent(
    val tag: Int,
    val videoStream: String,
    var audioStream: String,
    var contentType: Int
)
