package com.bravebex.flat.configs

import com.bravebex.networking.pulse.services.WebScrapingConfiguration

/**
 * Fixed constants, unlike remote config; changing any value needs a new build. The scraper script's
 * host follows -Devry.backend, as the app's other services do (MainApp.onCreate).
 */
object FdWebScraperConfiguration : WebScrapingConfiguration {

    var scraperScriptHost = "https://static.example"

    override fun concurrentScrapersNumber() = 3
    override fun retryScrapingMaxCount() = 30
    override fun retryScrapingTimeout(): Long = 1000
    override fun scraperScriptUri() = "$scraperScriptHost/crawler/production/bundle.min.js"
    override fun userAgent() = "Mozilla/5.0 (iPhone; CPU iPhone OS 11_2_2 like Mac OS X) AppleWebKit/604.4.7 (KHTML, like Gecko) Version/11.0 Mobile/15C202 Safari/604.1"
}
