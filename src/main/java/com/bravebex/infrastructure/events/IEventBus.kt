package com.bravebex.infrastructure.events

/**
 * The app's event bus. EventBusWrapper forwards each call to greenrobot EventBus; registerSafe,
 * registerStickySafe and unregisterSafe wrap the registration calls.
 */
interface IEventBus {
    fun hasSubscriberForEvent(eventType: Class<*>): Boolean

    fun isRegistered(item: Any): Boolean

    fun removeStickyEvent(event: Any): Boolean

    fun <T : Any?> getStickyEvent(eventType: Class<T>): T?

    fun registerSticky(listener: Any)

    fun postSticky(event: Any)

    fun post(event: Any)

    fun register(item: Any)

    fun unregister(item: Any)
}
