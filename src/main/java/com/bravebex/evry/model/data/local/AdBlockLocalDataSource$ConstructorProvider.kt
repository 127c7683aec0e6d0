package com.bravebex.evry.model.data.local

import android.content.Context
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `AdBlockLocalDataSource$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = AdBlockLocalDataSource(
            injector.getInstance(KeyRegistry.key0) as Context
        )
        injector.injectMembers(instance)
        return instance
    }
}
