/*
 * Builds a SettingsRemoteDataSource for Lightsaber from the Context under key0 and the
 * IRemoteConfigFetcher under key3.
 */
package com.bravebex.evry.model.data.remote

import android.content.Context
import com.bravebex.infrastructure.IRemoteConfigFetcher
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `SettingsRemoteDataSource$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // The BrowserTabRepository and StartupActionsRepository providers also cast key0 to
        // Context, so that binding has to supply a Context.
        val instance = SettingsRemoteDataSource(
            injector.getInstance(KeyRegistry.key0) as Context,
            injector.getInstance(KeyRegistry.key3) as IRemoteConfigFetcher
        )
        injector.injectMembers(instance)
        return instance
    }
}
