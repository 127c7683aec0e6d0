package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.services.models.sources.BravebexSourceModel

/**
 * Asks for the next page of an app source; the model carries the content request and paging.
 */
class BravebexSourceLoadingRequestEvent(
    val requestIdentity: Int,
    val model: BravebexSourceModel
)
