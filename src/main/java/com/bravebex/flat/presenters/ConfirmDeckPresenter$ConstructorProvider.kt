package com.bravebex.flat.presenters

import com.bravebex.flat.interactors.MyDecksInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ConfirmDeckPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = ConfirmDeckPresenter(
            injector.getInstance(KeyRegistry.key126) as MyDecksInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
