/*
 * Asks for decks matching a query string, using collection parameters, tagged by request identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.services.network.ApiCollectionParameters

class ListDecksRequestEvent(
    val requestIdentity: Int,
    val collectionParameters: ApiCollectionParameters,
    val query: String
)
