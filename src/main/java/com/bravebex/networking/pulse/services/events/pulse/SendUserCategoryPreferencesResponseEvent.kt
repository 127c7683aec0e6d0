/*
 * Answers a category-preferences request by holding that request object itself next to a status
 * code, linking reply to request.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.infrastructure.events.IResponseEvent

class SendUserCategoryPreferencesResponseEvent(
    override val request: SendUserCategoryPreferencesRequestEvent,
    override val status: Int
) : IResponseEvent<SendUserCategoryPreferencesRequestEvent>
