/*
 * Wraps the CommentsRemoteDataSource under key61 in a new CommentsRepository each time Lightsaber
 * asks for one.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.remote.CommentsRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `CommentsRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // If key61 is bound to another type, the cast throws before any repository exists.
        val instance = CommentsRepository(
            injector.getInstance(KeyRegistry.key61) as CommentsRemoteDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
