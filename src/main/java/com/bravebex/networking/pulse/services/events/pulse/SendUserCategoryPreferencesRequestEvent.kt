package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.infrastructure.events.IRequestEvent

/**
 * Carries the names of the categories the user picked.
 */
class SendUserCategoryPreferencesRequestEvent(
    override val requestId: Int,
    val categories: List<String>
) : IRequestEvent
