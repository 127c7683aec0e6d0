/*
 * Resume event for the player identified by tag, with no other data.
 */
package com.bravebex.viewer.events

data class ViewerPlaybackResumeEvent(val tag: Int)
