/*
 * Returns sources together with the request parameters that produced them and a total count. The
 * source list defaults to empty, total defaults to 0, and the base event always gets a null
 * bundle.
 */
package com.bravebex.networking.services.events

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.network.ApiCollectionParameters

class SocialSourcesResultEvent @JvmOverloads constructor(
    requestId: Int,
    status: Int,
    val requestParams: ApiCollectionParameters,
    val sources: List<SourceModel> = listOf(),
    val total: Int = 0
) : SocialBaseEvent(requestId, status, null)
