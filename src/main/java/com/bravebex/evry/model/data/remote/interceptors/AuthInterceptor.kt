/*
 * OkHttp interceptor that rebuilds each outgoing request with an "Authorization: Bearer <token>"
 * header; when the holder returns null, the request goes on without the header instead of failing.
 */
package com.bravebex.evry.model.data.remote.interceptors

import com.bravebex.auth.preferences.AccessTokenHolder

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val accessTokenHolder: AccessTokenHolder) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        accessTokenHolder.getBraveBexAccessToken()?.let {
            val accessToken = "Bearer $it"
            builder.addHeader("Authorization", accessToken)
        }
        return chain.proceed(builder.build())
    }
}
