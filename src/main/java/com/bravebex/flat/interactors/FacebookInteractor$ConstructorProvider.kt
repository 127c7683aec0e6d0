/*
 * Builds a new FacebookInteractor from the IEventBus under key8 and the ProfileInteractor under
 * key115, then injects its members.
 */
package com.bravebex.flat.interactors

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.infrastructure.events.IEventBus
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `FacebookInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The ProfileInteractor comes from the injector, so this interactor gets whatever instance
        // the key115 binding returns, shared or fresh, as that binding decides.
        val instance = FacebookInteractor(
            injector.getInstance(KeyRegistry.key8) as IEventBus,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
