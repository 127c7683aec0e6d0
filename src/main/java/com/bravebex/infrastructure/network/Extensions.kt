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
 * First value only; header names are matched ignoring case, as HTTP defines them.
 */
fun FetchResponse.getHeaderValue(key: String) =
    responseHeaders?.entries?.firstOrNull { it.key.equals(key, true) }?.value?.firstOrNull()
