/*
 * Contract for a search provider: URL blacklisting, search page detection, query URLs and the home
 * page.
 */
package com.bravebex.infrastructure

interface IWebSearchEngine {

    fun isBlacklisted(url: String): Boolean

    fun isSearchUrl(url: String): Boolean

    fun getSearchUrl(query: String): String

    fun getHomeUrl(): String
}
