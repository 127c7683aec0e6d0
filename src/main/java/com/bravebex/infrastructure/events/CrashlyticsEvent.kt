package com.bravebex.infrastructure.events

/**
 * Posted for an exception that was caught but should still be reported; MainApp logs it.
 */
class CrashlyticsEvent(val exception: Throwable)
