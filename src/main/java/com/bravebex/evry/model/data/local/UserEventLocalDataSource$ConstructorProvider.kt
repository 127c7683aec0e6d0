package com.bravebex.evry.model.data.local

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `UserEventLocalDataSource$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = UserEventLocalDataSource(
            injector.getInstance(KeyRegistry.key41) as BraveBexDatabase
        )
        injector.injectMembers(instance)
        return instance
    }
}
