package com.bravebex.viewer.events

/**
 * The player screen is destroyed (or recreated); the player is released.
 */
class ViewerActivityRestartOrDestroyEvent
