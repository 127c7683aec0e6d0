package com.bravebex.remote.services.data

import android.net.Uri
import java.util.concurrent.atomic.AtomicInteger

object RemoteResourceHelpers {
    /**
     * Request ids for remote video requests; every caller takes a fresh one.
     */
    val nextId: AtomicInteger = AtomicInteger(1)

    /**
     * The decoded query parameters of url; a repeated name keeps its first value, a name
     * without value maps to "".
     */
    fun getQueryParameters(url: String): Map<String, String?> {
        val uri = Uri.parse(url)
        if (uri.isOpaque) {
            return emptyMap()
        }
        val parameters = LinkedHashMap<String, String?>()
        for (name in uri.queryParameterNames) {
            parameters[name] = uri.getQueryParameter(name)
        }
        return parameters
    }
}
