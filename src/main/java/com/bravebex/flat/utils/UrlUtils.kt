package com.bravebex.flat.utils

import com.bravebex.networking.services.ConstantsNetworkConfiguration
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

object UrlUtils {
    private val urlPattern = Pattern.compile("(https?)://(-\\.)?([^\\s/?\\.#-]+\\.?)+(/[^\\s]*)?")
    private val domainPattern = Pattern.compile("^(?:[\\w-]+\\.)+([a-z]|[A-Z]|[0-9]){2,6}(?:[?/\\n])")
    /**
     * A getter, so the configured query host is read again on each use rather than cached.
     */
    private val googleSearchPrefix get() = ConstantsNetworkConfiguration.googleQueryUrl + "/search?q="

    fun isUrl(trimmedUrl: String): Boolean {
        // && binds tighter than ||, so any text that starts with "http" and contains "://" passes
        // even when the regex rejects it.
        return urlPattern.matcher(trimmedUrl).matches() || trimmedUrl.startsWith("http") && trimmedUrl.contains("://")
    }

    fun isSearchUrl(url: String): Boolean {
        return url.startsWith(googleSearchPrefix)
    }

    fun sanitizeUrl(url: String): String {
        var resultUrl = url.trim()
        val trimmedUrl = url.trim()
        if (!isUrl(trimmedUrl)) {
            resultUrl = if (!trimmedUrl.contains(" ") && (trimmedUrl.startsWith("www.") || domainPattern.matcher(trimmedUrl + "\n").lookingAt()))
                "http://$trimmedUrl"
            else
                getGoogleSearchUrl(trimmedUrl)
        }
        return resultUrl
    }

    fun getPrettyUrl(sourceUrl: String): String {
        val url = URL(sourceUrl)
        return url.host.removePrefix("www.") + url.path.removeSuffix("/")
    }

    fun getGoogleSearchUrl(url: String): String =
        googleSearchPrefix + URLEncoder.encode(url.trim(), StandardCharsets.UTF_8.name())

}
