package com.bravebex.evry.model.data.remote

import com.bravebex.evry.model.data.remote.api.BraveBexApi
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `CommentsRemoteDataSource$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        val instance = CommentsRemoteDataSource(
            injector.getInstance(KeyRegistry.key25) as BraveBexApi
        )
        injector.injectMembers(instance)
        return instance
    }
}
