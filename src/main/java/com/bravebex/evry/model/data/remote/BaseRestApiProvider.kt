/*
 * Gives subclasses two helpers for building network APIs. One is an OkHttp builder with 30-second
 * connect and read timeouts. The other is a Retrofit instance built on a client from that builder.
 */
package com.bravebex.evry.model.data.remote

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds Retrofit APIs with Rx call adapters and the subclass's Gson.
 */
abstract class BaseRestApiProvider {

    abstract fun getGson(): Gson

    /**
     * Returns the builder rather than a finished client, so callers can still add settings before
     * passing it on.
     */
    protected fun createDefaultOkHttpClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)

    /**
     * getGson is called again on every invocation. Retrofit rejects a baseUrl that does not end in
     * '/'.
     */
    protected fun getDefaultRxRetrofit(baseUrl: String, clientBuilder: OkHttpClient.Builder): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(clientBuilder.build())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(getGson()))
        .build()

    companion object {
        private const val TIMEOUT_SECONDS = 30L
    }
}
