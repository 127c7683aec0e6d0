package com.bravebex.infrastructure.network

/**
 * A response whose headers can be read: the first value under key, or null.
 */
interface IHeaderProvider {
    fun getHeaderValue(key: String): String?
}
