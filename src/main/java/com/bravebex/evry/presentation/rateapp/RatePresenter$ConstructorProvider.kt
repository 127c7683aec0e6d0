package com.bravebex.evry.presentation.rateapp

import com.bravebex.evry.model.interactors.StartupActionsInteractor
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `RatePresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = RatePresenter(
            injector.getInstance(KeyRegistry.key104) as StartupActionsInteractor
        )
        injector.injectMembers(instance)
        return instance
    }
}
