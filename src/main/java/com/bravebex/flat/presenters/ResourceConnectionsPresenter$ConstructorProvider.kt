package com.bravebex.flat.presenters

import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ResourceConnectionsPresenter$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = ResourceConnectionsPresenter(
            injector.getInstance(KeyRegistry.key39) as Router
        )
        injector.injectMembers(instance)
        return instance
    }
}
