package com.bravebex.flat.presenters

import com.bravebex.evry.model.interactors.SourceDomainInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SourceDomainSourcesPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = SourceDomainSourcesPresenter(
            injector.getInstance(KeyRegistry.key108) as SourceDomainInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
