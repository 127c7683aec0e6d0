/*
 * Builds Google search and home URLs and recognizes Google pages by their host. It blacklists
 * Google, Bing and Yandex addresses by matching the normalized URL against precompiled patterns,
 * stopping at the first full match.
 */
package com.bravebex.infrastructure

import com.bravebex.tools.normalizeUTF8

import java.net.URI
import java.net.URLEncoder
import java.util.regex.Pattern

class GoogleWebSearchEngine :
    IWebSearchEngine {

    private val searchPatterns = arrayListOf(
        Pattern.compile("^(|http[s]?://)(|[\\w\\d.]+\\.)google\\.([\\w]){2,4}(|[/?]([\\w\\W])*)$"),
        Pattern.compile("^(|http[s]?://)(|[\\w\\d.]+\\.)bing\\.([\\w]){2,4}(|[/?]([\\w\\W])*)$"),
        Pattern.compile("^(|http[s]?://)(|(maps|www)\\.)(ya\\.ru|yandex.([\\w]){2,3})(|[/?]([\\w\\W])*)$")
    )

    override fun isBlacklisted(url: String): Boolean {
        val normalizedUrl = url.normalizeUTF8()
        for (searchPattern in searchPatterns) {
            try {
                if (searchPattern.matcher(normalizedUrl).matches()) {
                    return true
                }
            } catch (throwable: Exception) {
                FdLog.e(TAG, throwable)
            }

        }
        return false
    }

    override fun isSearchUrl(url: String): Boolean {
        return try {
            val uri = URI(url)
            // A relative string like "google" has a null host, so this call throws and the catch
            // falls back to a raw substring check.
            uri.host.contains("google")
        } catch (e: Exception) {
            url.contains("google")
        }

    }

    override fun getSearchUrl(query: String): String {
        return "https://www.google.com/search?q=" + URLEncoder.encode(query, "UTF-8")
    }

    override fun getHomeUrl(): String {
        return "https://www.google.com/"
    }

    companion object {
        const val TAG = "GoogleWebSearchEngine"
    }
}
