/*
 * Builds a ResourcesRemoteDataSource for Lightsaber from eight bindings: crawler service binder,
 * access token holder, RSS utilities, network configuration, fetcher, schedulers, cache API and
 * BraveBexApi.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.api.CacheApi
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.networking.pulse.components.rss.RssUtils
import com.bravebex.networking.pulse.services.ICrawlerServiceBinder
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider

class `ResourcesRemoteDataSource$ConstructorProvider`(injector: Injector) : AbstractInjectingProvider(injector) {

    /**
     * Constructor arguments are resolved by key in constructor order; members are injected after
     * construction.
     */
    override fun getWithInjector(injector: Injector): Any {
        // Kotlin evaluates these arguments left to right, so the bindings are requested in this
        // order, and a failed lookup or cast stops the later ones from being requested; the order
        // must match the constructor's parameters.
        val instance = ResourcesRemoteDataSource(
            injector.getInstance(KeyRegistry.key22) as ICrawlerServiceBinder,
            injector.getInstance(KeyRegistry.key139) as AccessTokenHolder,
            injector.getInstance(KeyRegistry.key36) as RssUtils,
            injector.getInstance(KeyRegistry.key20) as INetworkConfiguration,
            injector.getInstance(KeyRegistry.key21) as IFetcher,
            injector.getInstance(KeyRegistry.key6) as SchedulersProvider,
            injector.getInstance(KeyRegistry.key26) as CacheApi,
            injector.getInstance(KeyRegistry.key25) as BraveBexApi
        )
        injector.injectMembers(instance)
        return instance
    }
}
