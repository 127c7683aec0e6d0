/*
 * Builds the app's Retrofit services from two shared pieces: one Gson with custom deserializers
 * and one OkHttp client builder with auth and header interceptors. getGson overrides the base
 * class hook to return that Gson. Each service getter pairs a configured base URL with the shared
 * builder.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.evry.model.data.remote.api.CacheApi
import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.data.CrawlerResourceJsonDeserializer
import com.bravebex.evry.model.data.remote.data.SourceJsonDeserializer
import com.bravebex.evry.model.data.remote.data.SuggestionsModelJsonDeserializer
import com.bravebex.evry.model.data.remote.data.UserDeckJsonDeserializer
import com.bravebex.evry.model.data.remote.data.UserEventDeserializer
import com.bravebex.evry.model.data.remote.data.v4.UserEventData
import com.bravebex.evry.model.data.remote.interceptors.AuthInterceptor
import com.bravebex.evry.model.data.remote.interceptors.BravebexDefaultHeadersInterceptor
import com.bravebex.flat.models.SuggestionsListWrapper
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

class BravebexRestApiProvider(
    accessTokenHolder: AccessTokenHolder,
    eventBus: IEventBus,
    decksTitleResolver: IDefaultDecksTitleResolver
) : BaseRestApiProvider() {

    /**
     * registerTypeAdapter matches only the exact class given, not its subclasses, so each model
     * type needs its own entry; only the UserDeckModel deserializer takes constructor
     * dependencies.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(SourceModel::class.java, SourceJsonDeserializer())
        .registerTypeAdapter(CrawlerResourceModel::class.java, CrawlerResourceJsonDeserializer())
        .registerTypeAdapter(UserDeckModel::class.java, UserDeckJsonDeserializer(eventBus, decksTitleResolver))
        .registerTypeAdapter(SuggestionsListWrapper::class.java, SuggestionsModelJsonDeserializer())
        .registerTypeAdapter(UserEventData::class.java, UserEventDeserializer())
        .create()

    override fun getGson(): Gson {
        return gson
    }

    /**
     * Both getters share this one builder, so the interceptors added here apply to every service;
     * network interceptors run in the order added, so AuthInterceptor runs before the
     * default-headers one.
     */
    private val retrofitClientBuilder: OkHttpClient.Builder = createDefaultOkHttpClientBuilder().apply {
        addNetworkInterceptor(AuthInterceptor(accessTokenHolder))
        addNetworkInterceptor(BravebexDefaultHeadersInterceptor())
    }

    /**
     * This is a computed getter, so each read calls getDefaultRxRetrofit and create again. The
     * appended slash is needed because Retrofit rejects a base URL that does not end in one.
     */
    val cacheApi: CacheApi
        get() = getDefaultRxRetrofit(ConstantsNetworkConfiguration.cacheUrl + "/", retrofitClientBuilder)
            .create(CacheApi::class.java)

    val braveBexApi: BraveBexApi
        get() = getDefaultRxRetrofit(ConstantsNetworkConfiguration.rootUrl + "/", retrofitClientBuilder)
            .create(BraveBexApi::class.java)
}
