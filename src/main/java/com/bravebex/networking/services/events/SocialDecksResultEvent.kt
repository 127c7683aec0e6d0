/*
 * Returns decks together with the request parameters that produced them and a total count. The
 * deck list defaults to empty, total defaults to 0, and the base event always gets a null bundle.
 */
package com.bravebex.networking.services.events

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.network.ApiCollectionParameters

class SocialDecksResultEvent @JvmOverloads constructor(
    requestId: Int,
    status: Int,
    val requestParams: ApiCollectionParameters,
    val decks: List<DeckModel> = listOf(),
    val total: Int = 0
) : SocialBaseEvent(requestId, status, null)
