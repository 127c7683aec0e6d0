/*
 * Builds a SettingsRepository for Lightsaber from the SettingsRemoteDataSource under key60 and the
 * SettingsLocalDataSource under key148.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.SettingsLocalDataSource
import com.bravebex.evry.model.data.remote.SettingsRemoteDataSource
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SettingsRepository$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The remote source goes first and the local one second, following the constructor's
        // parameters; a key bound to the wrong type fails its cast before construction.
        val instance = SettingsRepository(
            injector.getInstance(KeyRegistry.key60) as SettingsRemoteDataSource,
            injector.getInstance(KeyRegistry.key148) as SettingsLocalDataSource
        )
        injector.injectMembers(instance)
        return instance
    }
}
