/*
 * Builds a new BravebexSourceInteractor on each call from the IEventBus under key8 and the
 * IUiCache under key31, then injects its members before returning it.
 */
package com.bravebex.flat.interactors

import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.storage.IUiCache
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `BravebexSourceInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Both dependencies are resolved before construction begins, so a failing lookup or cast
        // leaves no half-built instance.
        val instance = BravebexSourceInteractor(
            injector.getInstance(KeyRegistry.key8) as IEventBus,
            injector.getInstance(KeyRegistry.key31) as IUiCache
        )
        injector.injectMembers(instance)
        return instance
    }
}
