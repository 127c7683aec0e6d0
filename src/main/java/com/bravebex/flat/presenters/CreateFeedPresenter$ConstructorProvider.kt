package com.bravebex.flat.presenters

import com.bravebex.networking.pulse.services.ICrawlerServiceBinder
import com.bravebex.networking.pulse.services.WebScrapingConfiguration
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `CreateFeedPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = CreateFeedPresenter(
            injector.getInstance(KeyRegistry.key22) as ICrawlerServiceBinder,
            injector.getInstance(KeyRegistry.key23) as WebScrapingConfiguration
        )
        injector.injectMembers(instance)
        return instance
    }
}
