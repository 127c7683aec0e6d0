package com.bravebex.evry.model.data.repositories

import android.content.Context
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `StartupActionsRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = StartupActionsRepository(
            injector.getInstance(KeyRegistry.key0) as Context
        )
        injector.injectMembers(instance)
        return instance
    }
}
