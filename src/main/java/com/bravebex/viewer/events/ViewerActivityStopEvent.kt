package com.bravebex.viewer.events

/**
 * The player screen stopped; playback pauses.
 */
class ViewerActivityStopEvent
