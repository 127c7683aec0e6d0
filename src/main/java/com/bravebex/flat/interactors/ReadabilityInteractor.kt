/*
 * Asks for a readability skiplist over the event bus when initialized and keeps the skiplist that
 * arrives in a ReadabilitySkiplistResponseEvent.
 */
package com.bravebex.flat.interactors

import com.bravebex.flat.interactors.base.CallbackInteractor
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.pulse.services.data.ReadabilitySkiplist
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.pulse.services.events.ReadabilitySkiplistRequestEvent
import com.bravebex.networking.pulse.services.events.ReadabilitySkiplistResponseEvent

import javax.inject.Inject

class ReadabilityInteractor @Inject
constructor(eventBus: IEventBus) : CallbackInteractor<ResourceModel>(eventBus) {

    // Null until a response event arrives; each later response replaces the stored value.
    private var skiplist: ReadabilitySkiplist? = null

    override fun initialize() {
        super.initialize()
        eventBus.post(
                ReadabilitySkiplistRequestEvent(0)
        )
    }

    // Stores the carried skiplist without checking which request the response answers.
    fun onEvent(event: ReadabilitySkiplistResponseEvent){
        skiplist = event.skiplist
    }
}
