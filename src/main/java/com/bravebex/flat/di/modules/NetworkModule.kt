/*
 * Supplies the dependency-injection graph with networking objects: the system connectivity
 * service, fixed configuration objects, a fetcher, a crawler service binder and REST API clients.
 * The Context given to the constructor is shared by the connectivity lookup and the crawler
 * binder. API interfaces are not built here directly: one BravebexRestApiProvider and one
 * GoogleApiProvider are created as singletons, and each API binding reads a property from the
 * matching provider.
 */
package com.bravebex.flat.di.modules

import android.content.Context
import android.net.ConnectivityManager

import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.evry.model.data.remote.BravebexRestApiProvider
import com.bravebex.evry.model.data.remote.GoogleApiProvider
import com.bravebex.evry.model.data.remote.api.CacheApi
import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.api.GoogleSearchApi
import com.bravebex.evry.model.data.remote.api.SuggestionsApi
import com.bravebex.flat.configs.FdWebScraperConfiguration
import com.bravebex.flat.services.BravebexCrawlerServiceBinder
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.networking.pulse.services.ICrawlerServiceBinder
import com.bravebex.networking.pulse.services.WebScrapingConfiguration
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.NoCertificateCheckFetcher
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver

import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides

import javax.inject.Singleton

@Module
class NetworkModule(val context: Context) {
    /**
     * The unchecked `as` cast throws if the system service lookup returns null instead of a
     * ConnectivityManager.
     */
    @Provides
    fun getConnectivityManager(): ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * The configuration is named without a constructor call, so it is a Kotlin object and every
     * injection gets that same instance.
     */
    @Provides
    fun provideNetworkConfiguration(): INetworkConfiguration = ConstantsNetworkConfiguration

    @Provides
    fun provideFetcher(): IFetcher = NoCertificateCheckFetcher()

    @Provides
    fun provideCrawlerServiceBinder(): ICrawlerServiceBinder = BravebexCrawlerServiceBinder(context)

    @Provides
    fun provideWebScrapingConfiguration() : WebScrapingConfiguration = FdWebScraperConfiguration

    @Provides
    @Singleton
    fun provideBravebexRestApiProvider(accessTokenHolder: AccessTokenHolder, eventBus: IEventBus, decksTitleResolver: IDefaultDecksTitleResolver): BravebexRestApiProvider {
        return BravebexRestApiProvider(accessTokenHolder, eventBus, decksTitleResolver)
    }

    @Provides
    @Singleton
    fun provideBraveBexApi(bravebexRestApiProvider: BravebexRestApiProvider): BraveBexApi = bravebexRestApiProvider.braveBexApi

    @Provides
    @Singleton
    fun providerCacheApi(bravebexRestApiProvider: BravebexRestApiProvider): CacheApi = bravebexRestApiProvider.cacheApi

    /**
     * Single instance, so SuggestionsApi and GoogleSearchApi both come from the same provider.
     */
    @Provides
    @Singleton
    fun provideGoogleApiProvider(): GoogleApiProvider = GoogleApiProvider()

    @Provides
    @Singleton
    fun providerSuggestionsApi(googleApiProvider: GoogleApiProvider): SuggestionsApi = googleApiProvider.suggestionsApi

    @Provides
    @Singleton
    fun providerGoogleSearchApi(googleApiProvider: GoogleApiProvider): GoogleSearchApi = googleApiProvider.googleSearchApi
}
