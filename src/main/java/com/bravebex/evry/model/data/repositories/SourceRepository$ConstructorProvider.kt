/*
 * Builds a SourceRepository for Lightsaber around the SourceRemoteDataSource under key59.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.remote.SourceRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SourceRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Only a remote source is needed here; no local source is passed, unlike the source domain
        // repository's provider.
        val instance = SourceRepository(
            injector.getInstance(KeyRegistry.key59) as SourceRemoteDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
