package com.bravebex.evry.model.data.local

import com.bravebex.storage.ICache
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SuggestionsLocalDataSource$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = SuggestionsLocalDataSource(
            injector.getInstance(KeyRegistry.key30) as ICache
        )
        injector.injectMembers(instance)
        return instance
    }
}
