/*
 * Registers the interactor on its event bus on the first initialize and unregisters it on dispose.
 * The initialized flag makes repeated calls to either method do nothing.
 */
package com.bravebex.interactors.base

import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.registerSafe
import com.bravebex.infrastructure.unregisterSafe

abstract class EventBusInteractor(protected val eventBus: IEventBus) : Interactor {
    protected var initialized = false

    override fun initialize() {
        if (!initialized) {
            initialized = true
            eventBus.registerSafe(this)
        }
    }

    override fun dispose() {
        if (initialized) {
            eventBus.unregisterSafe(this)
            initialized = false
        }
    }
}
