/*
 * Builds a GoogleSearchRemoteDataSource for Lightsaber from the GoogleSearchApi bound under key29.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.evry.model.data.remote.api.GoogleSearchApi
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `GoogleSearchRemoteDataSource$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Each call makes a new instance, and the cast throws ClassCastException if key29 yields
        // another type.
        val instance = GoogleSearchRemoteDataSource(
            injector.getInstance(KeyRegistry.key29) as GoogleSearchApi
        )
        injector.injectMembers(instance)
        return instance
    }
}
