/*
 * Fetches paged lists of sources for a category over the event bus and caches the results.
 * requestByCategory builds a cache key and hands CachingInteractor.request a lambda that posts a
 * ListSourcesRequestEvent with the identifier it receives, together with the bypassCache flag. The
 * response handler only acts on events whose requestIdentity isRequestActual accepts. It caches
 * and sends successes as SuccessPagedListResponse and sends an ErrorResponse on failure. Filter
 * and sort strings depend on the category, and the type filter also depends on the remote crawler
 * setting.
 */
package com.bravebex.flat.interactors

import com.bravebex.flat.interactors.base.CachingInteractor
import com.bravebex.flat.interactors.data.ErrorResponse
import com.bravebex.flat.interactors.data.SuccessPagedListResponse
import com.bravebex.flat.utils.extensions.isCrawlerEnabled
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.pulse.services.events.pulse.ListSourcesRequestEvent
import com.bravebex.networking.services.events.SocialSourcesResultEvent
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.network.ApiCollectionParameters
import com.bravebex.storage.IUiCache
import javax.inject.Inject

class SourceListsInteractor @Inject constructor(
        eventBus: IEventBus,
        cache: IUiCache,
        private val remoteConfigFetcher: IRemoteConfigFetcher
) : CachingInteractor<SourceModel>(eventBus, cache) {

    override fun collectionName(): String {
        return "SourceList"
    }

    fun requestByCategory(category: String,
                          page: Int,
                          pageSize: Int,
                          bypassCache: Boolean = false) {
        // Key example: "tech", page 2, size 20 gives "id:{c:tech,p=2,c=20}".
        request(buildCacheKey(category, page, pageSize), {
            // it is the identifier supplied by request; the handler later matches responses by
            // requestIdentity.
            eventBus.post(ListSourcesRequestEvent(
                    it,
                    ApiCollectionParameters(
                            page,
                            pageSize,
                            null,
                            buildSortOrder(category),
                            buildCategoryFilter(category)
                    ),
                    ""))
        }, bypassCache)
    }

    @Suppress("UNUSED")
    fun onEventMainThread(event: SocialSourcesResultEvent) {
        if (isRequestActual(event.requestIdentity)) {
            try {
                when (event.status) {
                    SocialBaseEvent.STATUS_LOADED -> {
                        // The page comes from the event's own request parameters, not from local
                        // state.
                        cacheAndSendResponse(
                                SuccessPagedListResponse(
                                        event.sources,
                                        event.total,
                                        event.requestParams.page
                                ),
                                event.requestIdentity
                        )
                    }
                    SocialBaseEvent.STATUS_FAILED -> {
                        sendResponse(
                                ErrorResponse(),
                                event.requestIdentity
                        )
                    }
                }
            } catch (e: Exception) {
                // Exceptions are logged and swallowed, so no response is sent for that request.
                FdLog.e(TAG, e)
            }
        }
    }

    /**
     * "all" keeps only the type filter; other categories also require a positive score for that
     * category. Example: "tech" with the crawler off gives
     * "type:$in:rss:bravebex,categoryScores.tech:$gt:0".
     */
    private fun buildCategoryFilter(category: String): String {
        return if (category == "all") {
            buildTypeFilter()
        } else {
            "${buildTypeFilter()},categoryScores.$category:${'$'}gt:0"
        }
    }

    private fun buildSortOrder(category: String): String {
        // Example: "all" gives "-score" and "tech" gives "-categoryScores.tech".
        return if (category == "all") {
            "-score"
        } else {
            "-categoryScores.$category"
        }
    }

    private fun buildCacheKey(category: String, page: Int, pageSize: Int): String {
        return "id:{c:$category,p=$page,c=$pageSize}"
    }

    private fun buildTypeFilter(): String {
        // With the crawler enabled the filter becomes "type:$in:rss:bravebex:crawler".
        return if (remoteConfigFetcher.isCrawlerEnabled()) {
            "type:${'$'}in:rss:bravebex" + ":crawler"
        } else {
            "type:${'$'}in:rss:bravebex"
        }
    }

    companion object {
        private const val TAG = "SourceListsInteractor"
    }
}
