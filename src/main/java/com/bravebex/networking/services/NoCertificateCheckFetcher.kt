/*
 * IFetcher that hands a FetchRequest to Tools.fetchData and turns its result into a FetchResponse.
 * Headers are first copied into a Bundle, skipping null values, and a null result from
 * Tools.fetchData becomes an IOException, so callers get either a response or an exception.
 */
package com.bravebex.networking.services

import android.os.Bundle

import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.networking.services.network.Tools

import java.io.IOException

class NoCertificateCheckFetcher : IFetcher {

    override fun fetch(request: FetchRequest): FetchResponse {
        val response = Tools.fetchData(
                request.url,
                request.body,
                buildHeaders(request.headers),
                request.verb
        ) ?: throw IOException("Unknown network error occurs when downloading content")

        // A null body becomes an empty string; code, header and url pass through unchanged.
        return FetchResponse(
                request,
                response.data ?: "",
                response.code,
                response.header,
                response.url
        )
    }

    private fun buildHeaders(headers: Map<String, String>?): Bundle {
        if (headers == null) {
            return Bundle()
        }

        val bundle = Bundle()
        for (headerKey in headers.keys) {
            val headerValue = headers[headerKey]
            if (headerValue != null) {
                bundle.putString(headerKey, headerValue)
            }
        }
        return bundle
    }

    companion object {
        /**
         * Shared instance; the private setter keeps code outside the class from replacing it.
         */
        var instance: NoCertificateCheckFetcher = NoCertificateCheckFetcher()
            private set
    }
}
