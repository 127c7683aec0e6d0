/*
 * Requests pages of decks by category or by keyword through the event bus and delivers the results
 * through the CachingInteractor base. Each request is keyed by a string built from its query, page
 * and page size. That key goes to request() together with a lambda that posts a
 * ListDecksRequestEvent carrying the identity it is given. Results arrive in onEventMainThread and
 * are handled only when isRequestActual accepts their identity; loaded decks are cached and sent
 * as a paged list, failures as an ErrorResponse.
 */
package com.bravebex.flat.interactors

import com.bravebex.flat.interactors.base.CachingInteractor
import com.bravebex.flat.interactors.data.ErrorResponse
import com.bravebex.flat.interactors.data.SuccessPagedListResponse
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.pulse.services.events.pulse.ListDecksRequestEvent
import com.bravebex.networking.services.events.SocialDecksResultEvent
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.network.ApiCollectionParameters
import com.bravebex.storage.IUiCache
import javax.inject.Inject

class DeckListsInteractor
@Inject
constructor(
        eventBus: IEventBus,
        cache: IUiCache
) : CachingInteractor<DeckModel>(eventBus, cache) {

    companion object {
        private val LOG_TAG = SourceListsInteractor::class.java.simpleName
    }

    fun requestByCategory(category: String, page: Int, pageSize: Int, bypassCache: Boolean = false) {
        val requestId = buildCategoryRequestId(category, page, pageSize)
        request(requestId, {
            // Category "all" sends no category filter; any other value such as "news" becomes
            // "category:news", and results are sorted by "-score".
            val categoryQuery = if (category == "all") null else "category:$category"
            val params = ApiCollectionParameters(page, pageSize, null, "-score", categoryQuery)
            eventBus.post(ListDecksRequestEvent(it, params, ""))
        }, bypassCache)
    }

    fun requestByKeyword(keyword: String, page: Int, pageSize: Int) {
        val requestId = buildKeywordRequestId(keyword, page, pageSize)
        // Keyword searches pass true as the bypass-cache flag and an empty category query, putting
        // the keyword in the event instead.
        request(requestId, {
            eventBus.post(ListDecksRequestEvent(it, ApiCollectionParameters(page, pageSize, null, null, null), keyword))
        }, true)
    }

    fun onEventMainThread(event: SocialDecksResultEvent) {
        // Results whose identity the base class does not report as actual are dropped.
        if (isRequestActual(event.requestIdentity)) {
            try {
                when (event.status) {
                    SocialBaseEvent.STATUS_LOADED ->
                        cacheAndSendResponse(SuccessPagedListResponse(event.decks,
                                event.total, event.requestParams.page),
                                event.requestIdentity)

                    SocialBaseEvent.STATUS_FAILED ->
                        sendResponse(ErrorResponse(), event.requestIdentity)
                }
            } catch (e: Exception) {
                FdLog.e(LOG_TAG, e)
            }

        }
    }

    // The c: and k: prefixes keep category and keyword keys apart; ("sports", 2, 20) gives
    // "id:{c:sports,p=2,c=20}".
    private fun buildCategoryRequestId(category: String, page: Int, pageSize: Int) =
            "id:{c:$category,p=$page,c=$pageSize}"

    private fun buildKeywordRequestId(keyword: String, page: Int, pageSize: Int) =
            "id:{k:$keyword,p=$page,c=$pageSize}"

    // Collection name handed to the caching base.
    override fun collectionName() = "DeckList"
}
