/*
 * Builds a new SourceListsInteractor from three bindings, then injects its members. The bindings
 * are the IEventBus under key8, the IUiCache under key31 and the IRemoteConfigFetcher under key3.
 */
package com.bravebex.flat.interactors

import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.storage.IUiCache
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SourceListsInteractor$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // key3 is the same IRemoteConfigFetcher key that the CategoryInterestsPresenter provider
        // uses, so both receive whatever that one binding supplies.
        val instance = SourceListsInteractor(
            injector.getInstance(KeyRegistry.key8) as IEventBus,
            injector.getInstance(KeyRegistry.key31) as IUiCache,
            injector.getInstance(KeyRegistry.key3) as IRemoteConfigFetcher
        )
        injector.injectMembers(instance)
        return instance
    }
}
