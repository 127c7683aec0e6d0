package com.bravebex.flat.presenters

import com.bravebex.flat.interactors.ReadabilityInteractor
import com.bravebex.infrastructure.IRemoteConfigFetcher
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `FlatPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = FlatPresenter(
            injector.getInstance(KeyRegistry.key3) as IRemoteConfigFetcher,
            injector.getInstance(KeyRegistry.key120) as ReadabilityInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
