package com.bravebex.flat.services

import com.bravebex.flat.configs.FdWebScraperConfiguration
import com.bravebex.flat.utils.AndroidUiRoutines
import com.bravebex.infrastructure.concurrent.PriorityThreadPoolExecutor
import com.bravebex.networking.pulse.services.CrawlerService
import com.bravebex.networking.pulse.services.WebScrapingHandler
import com.bravebex.networking.services.NoCertificateCheckFetcher
import `in`.bravebex.launcher.utils.newPriorityLimitedCachedThreadPool

/**
 * Supplies the crawler base service with a WebScrapingHandler built on this service's own priority
 * thread pool and fixed configuration. The pool is shut down when the service is destroyed.
 */
class WebScrapingService : CrawlerService() {
    private val executor: PriorityThreadPoolExecutor = newPriorityLimitedCachedThreadPool()

    /**
     * Each call builds a new handler, but every handler shares the same executor.
     */
    override fun createWebScrapingHandler(): WebScrapingHandler = WebScrapingHandler(
        executor,
        FdWebScraperConfiguration,
        this,
        NoCertificateCheckFetcher.instance,
        AndroidUiRoutines()
    )

    /**
     * The pool shuts down before the base cleanup, so no new scraping tasks are accepted.
     */
    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }
}
