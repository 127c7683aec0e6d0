/*
 * Builds a UserRepository for Lightsaber from a local and a remote user data source.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.UserLocalDataSource
import com.bravebex.evry.model.data.remote.UserRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `UserRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The local source under key146 comes before the remote source under key62, matching this
        // constructor rather than the remote-first order of the settings and suggestions
        // providers.
        val instance = UserRepository(
            injector.getInstance(KeyRegistry.key146) as UserLocalDataSource,
            injector.getInstance(KeyRegistry.key62) as UserRemoteDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
