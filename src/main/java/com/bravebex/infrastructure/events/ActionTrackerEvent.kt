package com.bravebex.infrastructure.events

import android.os.Bundle

/**
 * An analytics action posted on the bus; ActionTrackerEventCatcher hands it to IActionTracker.
 */
class ActionTrackerEvent(val event: String, val data: Bundle)
