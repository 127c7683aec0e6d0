/*
 * Builds a GoogleSearchRepository for Lightsaber around the GoogleSearchRemoteDataSource under
 * key57.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.remote.GoogleSearchRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `GoogleSearchRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The remote source is the only dependency; each call to this method builds a separate
        // repository around it.
        val instance = GoogleSearchRepository(
            injector.getInstance(KeyRegistry.key57) as GoogleSearchRemoteDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
