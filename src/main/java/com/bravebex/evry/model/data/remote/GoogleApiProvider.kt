/*
 * Builds Retrofit services for search suggestions and web search queries, sharing one OkHttp
 * client builder and one Gson that decodes suggestion lists with a custom deserializer.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.evry.model.data.remote.api.GoogleSearchApi
import com.bravebex.evry.model.data.remote.api.SuggestionsApi
import com.bravebex.evry.model.data.remote.data.SuggestionsModelJsonDeserializer
import com.bravebex.flat.models.SuggestionsListWrapper
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The web search pages and the search suggestions, on their own hosts and without the app's
 * auth headers.
 */
class GoogleApiProvider : BaseRestApiProvider() {

    /**
     * Built once per provider instance; any SuggestionsListWrapper read through this Gson goes to
     * SuggestionsModelJsonDeserializer.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(SuggestionsListWrapper::class.java, SuggestionsModelJsonDeserializer())
        .create()

    override fun getGson(): Gson = gson

    private val clientBuilder = createDefaultOkHttpClientBuilder()

    /**
     * Every read runs this getter again and builds a new Retrofit and service proxy, so keep the
     * result; the slash is added because Retrofit requires a base URL that ends in one.
     */
    val suggestionsApi: SuggestionsApi
        get() = getDefaultRxRetrofit(ConstantsNetworkConfiguration.suggestionsUrl + "/", clientBuilder)
            .create(SuggestionsApi::class.java)

    val googleSearchApi: GoogleSearchApi
        get() = getDefaultRxRetrofit(ConstantsNetworkConfiguration.googleQueryUrl + "/", clientBuilder)
            .create(GoogleSearchApi::class.java)
}
