/*
 * Adds a shortcut that reads the remote boolean flag is_crawler_enabled from an
 * IRemoteConfigFetcher.
 */
package com.bravebex.flat.utils.extensions

import com.bravebex.infrastructure.IRemoteConfigFetcher

fun IRemoteConfigFetcher.isCrawlerEnabled(): Boolean = getRemoteBoolean("is_crawler_enabled")
