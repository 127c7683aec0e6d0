/*
 * Wraps a list of crawled resource posts held as cached data.
 */
package com.bravebex.networking.pulse.services.data

data class CrawlerCacheData(val posts: List<CrawlerResourceModel>)
