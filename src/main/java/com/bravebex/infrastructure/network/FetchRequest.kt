/*
 * Immutable description of an HTTP call; headers and body are optional.
 */
package com.bravebex.infrastructure.network

data class FetchRequest(
    val verb: String,
    val url: String,
    val body: String? = null,
    val headers: Map<String, String>? = null
)
