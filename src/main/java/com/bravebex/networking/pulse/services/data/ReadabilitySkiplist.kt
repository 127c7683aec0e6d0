package com.bravebex.networking.pulse.services.data

import java.net.MalformedURLException
import java.net.URL

/**
 * Domains whose pages are not served in readable form.
 */
class ReadabilitySkiplist(private val domains: List<String>) {

    fun isEmpty(): Boolean = domains.isEmpty()

    /**
     * True when the url's host is a listed domain or a subdomain of one; the check ignores case.
     */
    @Throws(MalformedURLException::class)
    fun containsDomainOf(url: String): Boolean {
        val host = URL(url).host.toLowerCase()
        return domains.any {
            val domain = it.toLowerCase()
            host == domain || host.endsWith(".$domain")
        }
    }
}
