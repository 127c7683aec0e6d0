/*
 * Builds a UserEventsRepository for Lightsaber from the UserEventRemoteDataSource under key63 and
 * the UserEventLocalDataSource under key142.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.UserEventLocalDataSource
import com.bravebex.evry.model.data.remote.UserEventRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `UserEventsRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Both lookups finish before the constructor is called, so a failed cast on either key
        // leaves no partly built repository.
        val instance = UserEventsRepository(
            injector.getInstance(KeyRegistry.key63) as UserEventRemoteDataSource,
            injector.getInstance(KeyRegistry.key142) as UserEventLocalDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
