package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.remote.InboxRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `InboxRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = InboxRepository(
            injector.getInstance(KeyRegistry.key58) as InboxRemoteDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
