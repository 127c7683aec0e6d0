/*
 * Extensions that register or unregister only when needed and return false instead of throwing
 * when an exception occurs.
 */
package com.bravebex.infrastructure

import com.bravebex.infrastructure.events.IEventBus

fun IEventBus.registerSafe(obj: Any): Boolean {
    return try {
        if (!isRegistered(obj)) register(obj)
        true
    } catch (e: Exception) {
        false
    }
}

fun IEventBus.registerStickySafe(obj: Any): Boolean {
    return try {
        // An object that is already registered normally is left as it is and is not re-registered
        // as sticky.
        if (!isRegistered(obj)) registerSticky(obj)
        true
    } catch (e: Exception) {
        false
    }
}

fun IEventBus.unregisterSafe(obj: Any): Boolean {
    return try {
        if (isRegistered(obj)) unregister(obj)
        true
    } catch (e: Exception) {
        false
    }
}
