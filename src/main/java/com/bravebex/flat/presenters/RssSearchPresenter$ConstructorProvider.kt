package com.bravebex.flat.presenters

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.infrastructure.IWebSearchEngine
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `RssSearchPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = RssSearchPresenter(
            injector.getInstance(KeyRegistry.key35) as IWebSearchEngine,
            injector.getInstance(KeyRegistry.key17) as IActionTracker,
            injector.getInstance(KeyRegistry.key3) as IRemoteConfigFetcher,
            injector.getInstance(KeyRegistry.key115) as ProfileInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
