package com.bravebex.flat.presenters

import com.bravebex.flat.interactors.ReadabilityInteractor
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.flat.views.FlatBaseView
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `FlatBasePresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = FlatBasePresenter<FlatBaseView>(
            injector.getInstance(KeyRegistry.key3) as IRemoteConfigFetcher,
            injector.getInstance(KeyRegistry.key120) as ReadabilityInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
