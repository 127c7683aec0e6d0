/*
 * Result of one fetch with body, status, multi-valued headers and final URL.
 */
package com.bravebex.infrastructure.network

data class FetchResponse(
    val request: FetchRequest,
    val responseText: String,
    val responseStatus: Int,
    val responseHeaders: Map<String, List<String>>?,
    val responseFilnalUrl: String? = null
)
