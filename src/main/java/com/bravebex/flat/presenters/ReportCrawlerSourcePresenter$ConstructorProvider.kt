package com.bravebex.flat.presenters

import com.bravebex.evry.model.interactors.InboxInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ReportCrawlerSourcePresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = ReportCrawlerSourcePresenter(
            injector.getInstance(KeyRegistry.key94) as InboxInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
