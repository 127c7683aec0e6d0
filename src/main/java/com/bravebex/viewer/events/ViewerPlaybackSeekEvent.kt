/*
 * Seek event pairing a player tag with a percent value whose range is unchecked.
 */
package com.bravebex.viewer.events

data class ViewerPlaybackSeekEvent(val tag: Int, val percent: Double)
