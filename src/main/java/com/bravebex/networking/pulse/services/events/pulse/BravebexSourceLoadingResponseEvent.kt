/*
 * Reports the resources loaded for a requested source, with a status code, an overall total and
 * the identity of the originating request.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel

class BravebexSourceLoadingResponseEvent(
    val requestIdentity: Int,
    val status: Int,
    val items: List<ResourceModel>,
    val total: Int,
    val requestedSource: BravebexSourceModel
)
