package com.bravebex.basevr.events

/**
 * The user left VR from the exit scene; exitType says where to go.
 */
data class ExitFromVrEvent(val exitType: Int)
