/*
 * OkHttp interceptor that adds every pair from NetworkingConstants.getDefaultHeaders() as a header
 * on each outgoing request before passing it down the chain.
 */
package com.bravebex.evry.model.data.remote.interceptors

import com.bravebex.networking.data.NetworkingConstants

import okhttp3.Interceptor
import okhttp3.Response

class BravebexDefaultHeadersInterceptor : Interceptor{

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // The defaults are fetched on every request, not cached in this class.
        NetworkingConstants.getDefaultHeaders().forEach { (headerType, headerValue) ->
            builder.addHeader(headerType, headerValue)
        }
        return chain.proceed(builder.build())
    }
}
