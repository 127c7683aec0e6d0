/*
 * Carries a status and a list of recommendations that defaults to empty, and always passes request
 * id 0 to the base event.
 */
package com.bravebex.networking.services.events

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.pulse.services.data.ResourceModel

class RecommendationsReceivedEvent(
        status: Int,
        val recommendations: List<ResourceModel> = listOf()
) : SocialBaseEvent(0, status)
