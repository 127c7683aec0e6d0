package com.bravebex.viewer.events

/**
 * The player screen saves its state because it may be recreated.
 */
class ViewerPrepareForRestartEvent
