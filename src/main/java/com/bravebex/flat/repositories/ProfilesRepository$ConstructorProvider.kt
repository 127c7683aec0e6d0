package com.bravebex.flat.repositories

import com.bravebex.storage.IUiCache
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ProfilesRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = ProfilesRepository(
            injector.getInstance(KeyRegistry.key31) as IUiCache
        )
        injector.injectMembers(instance)
        return instance
    }
}
