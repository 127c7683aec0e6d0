/*
 * Adapts a greenrobot EventBus to the IEventBus interface, forwarding each call unchanged and
 * returning the bus's own results. The bus keeps sticky posts, so later registerSticky subscribers
 * receive the latest one of each type. getStickyEvent reads that stored event and
 * removeStickyEvent clears it.
 */
package com.bravebex.infrastructure

import com.bravebex.infrastructure.events.IEventBus

import de.greenrobot.event.EventBus

class EventBusWrapper(val eventBus: EventBus) : IEventBus {

    override fun hasSubscriberForEvent(eventType: Class<*>): Boolean {
        return eventBus.hasSubscriberForEvent(eventType)
    }

    override fun isRegistered(item: Any): Boolean {
        return eventBus.isRegistered(item)
    }

    override fun removeStickyEvent(event: Any): Boolean {
        return eventBus.removeStickyEvent(event)
    }

    override fun <T : Any?> getStickyEvent(eventType: Class<T>): T? {
        return eventBus.getStickyEvent(eventType)
    }

    override fun registerSticky(listener: Any) {
        eventBus.registerSticky(listener)
    }

    override fun postSticky(event: Any) {
        eventBus.postSticky(event)
    }

    override fun post(event: Any) {
        eventBus.post(event)
    }

    override fun register(item: Any) {
        eventBus.register(item)
    }

    override fun unregister(item: Any) {
        eventBus.unregister(item)
    }
}
