package com.bravebex.flat.presenters

import com.bravebex.flat.interactors.ReactionsInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ProfileReactionsPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = ProfileReactionsPresenter(
            injector.getInstance(KeyRegistry.key135) as ReactionsInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
