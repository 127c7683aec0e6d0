/*
 * Forwards analytics events published on an event bus to an action tracker. initialize subscribes
 * the instance to the bus and dispose unsubscribes it, and the initialized flag turns repeated
 * calls to either into no-ops. The two onEvent handlers receive ActionTrackerEvent and
 * TutorialEvent. Tutorial events are mapped from their numeric type to a fixed action name. A
 * nested provider builds the catcher for the injector.
 */
package com.bravebex.flat.utils

import com.bravebex.basevr.events.TutorialEvent
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.registerSafe
import com.bravebex.infrastructure.unregisterSafe
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import javax.inject.Inject

class ActionTrackerEventCatcher @Inject constructor(
    private val eventBus: IEventBus,
    private val actionTracker: IActionTracker
) {
    /**
     * Guards registration so the same instance is never registered on the bus twice, and dispose
     * only unregisters after a successful initialize.
     */
    private var initialized = false

    fun initialize() {
        if (!initialized) {
            initialized = true
            eventBus.registerSafe(this)
        }
    }

    fun dispose() {
        if (initialized) {
            eventBus.unregisterSafe(this)
            initialized = false
        }
    }

    fun onEvent(event: ActionTrackerEvent) {
        actionTracker.logAction(event.event, event.data)
    }

    /**
     * Types other than 0, 1 or 2 match no branch of the when and are not logged.
     */
    fun onEvent(event: TutorialEvent) {
        // 0 = start, 1 = action, 2 = complete
        when (event.type) {
            0 -> actionTracker.logAction("Tutorial_Start", event.data)
            1 -> actionTracker.logAction("Tutorial_Action", event.data)
            2 -> actionTracker.logAction("Tutorial_Complete", event.data)
        }
    }

    /**
     * Resolves both dependencies from the injector by registry key, constructs the catcher, then
     * runs member injection on the new instance.
     */
    open class ConstructorProvider(injector: Injector) : AbstractInjectingProvider(injector) {
        override fun getWithInjector(injector: Injector): ActionTrackerEventCatcher {
            return ActionTrackerEventCatcher(injector.getInstance(KeyRegistry.key8) as IEventBus,
                                             injector.getInstance(KeyRegistry.key17) as IActionTracker)
                    .also { injector.injectMembers(it) }
        }
    }
}
