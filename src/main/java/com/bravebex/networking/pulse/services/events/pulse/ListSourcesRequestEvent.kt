/*
 * Asks for sources matching a query string, using collection parameters, tagged by request
 * identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.services.network.ApiCollectionParameters

class ListSourcesRequestEvent(
    val requestIdentity: Int,
    val collectionParameters: ApiCollectionParameters,
    val query: String
)
