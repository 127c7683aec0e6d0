/*
 * Builds a SuggestionsRepository for Lightsaber from the SuggestionsRemoteDataSource under key54
 * and the SuggestionsLocalDataSource under key141.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.SuggestionsLocalDataSource
import com.bravebex.evry.model.data.remote.SuggestionsRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SuggestionsRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Remote first, local second, matching the constructor; resolving key54 brings in whatever
        // that remote source's own binding needs before this constructor runs.
        val instance = SuggestionsRepository(
            injector.getInstance(KeyRegistry.key54) as SuggestionsRemoteDataSource,
            injector.getInstance(KeyRegistry.key141) as SuggestionsLocalDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
