/*
 * Builds a StartupActionsInteractor for the Lightsaber injector from the StartupActionsRepository
 * bound to key84; every getWithInjector call constructs a new one.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.model.data.repositories.StartupActionsRepository
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `StartupActionsInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The cast throws ClassCastException if key84 holds another type.
        val instance = StartupActionsInteractor(
            injector.getInstance(KeyRegistry.key84) as StartupActionsRepository
        )
        injector.injectMembers(instance)
        return instance
    }
}
