package com.bravebex.viewer.events

/**
 * The player screen became visible; playback that the stop paused may resume.
 */
class ViewerActivityStartEvent
