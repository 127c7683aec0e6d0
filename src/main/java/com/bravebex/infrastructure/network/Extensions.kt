package com.bravebex.infrastructure.network

fun FetchResponse.successWithResponseStatus() =
    responseStatus in 200..299

fun FetchResponse.temporaryErrorWithResponseStatus() =
    responseStatus in 500..599

/**
 * A 2xx with an empty body, such as 204, gives false.
 */
fun FetchResponse.successWithContent() =
    responseStatus in 200..299 && responseText.isNotEmpty()

/**
 * First value only; the key lookup is case-sensitive.
 */
fun FetchResponse.getHeaderValue(key: String) =
    responseHeaders?.get(key)?.firstOrNull()
