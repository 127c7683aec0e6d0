package com.bravebex.networking.pulse.services

/**
 * Settings of the crawler that scrapes a site into a source.
 */
interface WebScrapingConfiguration {
    fun concurrentScrapersNumber(): Int
    fun retryScrapingMaxCount(): Int
    fun retryScrapingTimeout(): Long
    fun scraperScriptUri(): String
    fun userAgent(): String
}
