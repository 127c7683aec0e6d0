/*
 * Builds a SourceDomainRepository for Lightsaber from a remote and a local source domain data
 * source.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.SourceDomainLocalDataSource
import com.bravebex.evry.model.data.remote.SourceDomainRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SourceDomainRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Remote first under key64, local second under key145; if either lookup or cast throws, no
        // repository is created and member injection never runs.
        val instance = SourceDomainRepository(
            injector.getInstance(KeyRegistry.key64) as SourceDomainRemoteDataSource,
            injector.getInstance(KeyRegistry.key145) as SourceDomainLocalDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
