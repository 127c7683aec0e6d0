/*
 * Builds a fresh BookmarkInteractor for the injector from the IEventBus under key8 and the
 * ResourcesV2Interactor under key134, then fills its injectable members.
 */
package com.bravebex.flat.interactors

import com.bravebex.infrastructure.events.IEventBus
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `BookmarkInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = BookmarkInteractor(
            injector.getInstance(KeyRegistry.key8) as IEventBus,
            injector.getInstance(KeyRegistry.key134) as ResourcesV2Interactor
        )
        // Because this runs after the constructor, injected members are still unset while the
        // constructor body runs.
        injector.injectMembers(instance)
        return instance
    }
}
