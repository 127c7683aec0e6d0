/*
 * Builds a DeckRepository for Lightsaber from a local and a remote deck data source.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.DeckLocalDataSource
import com.bravebex.evry.model.data.remote.DeckRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `DeckRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Local source first under key144, remote second under key56, as this constructor declares
        // them; the settings, suggestions and user events providers pass the remote source first.
        val instance = DeckRepository(
            injector.getInstance(KeyRegistry.key144) as DeckLocalDataSource,
            injector.getInstance(KeyRegistry.key56) as DeckRemoteDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
