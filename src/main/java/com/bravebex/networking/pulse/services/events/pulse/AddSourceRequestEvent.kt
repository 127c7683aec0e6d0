package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.services.models.sources.SourceModel

/**
 * Carries the source to add, tagged with requestIdentity by the caller.
 */
class AddSourceRequestEvent(
    val requestIdentity: Int,
    val source: SourceModel
)
