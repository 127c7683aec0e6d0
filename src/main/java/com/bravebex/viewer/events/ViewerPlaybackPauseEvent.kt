/*
 * Pause event for the player identified by tag; data class equality compares tag.
 */
package com.bravebex.viewer.events

data class ViewerPlaybackPauseEvent(val tag: Int)
