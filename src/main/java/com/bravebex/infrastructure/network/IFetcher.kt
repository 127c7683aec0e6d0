package com.bravebex.infrastructure.network

/**
 * Performs one HTTP request and returns its response; failures throw.
 */
interface IFetcher {
    fun fetch(request: FetchRequest): FetchResponse
}
