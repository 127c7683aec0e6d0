/*
 * Adapts Bravebex source loading to a single feed that keys every page only by its page number and
 * keeps a timed list of consumed resources. Because page ids have the form id:feed|p:N,
 * addConsumedResource can find cached pages again. It records the resource as consumed, then walks
 * pages from 1 upward and strips the resource from each cached success page. updateFeedItems reads
 * the same consumed list and removes those entries from a caller's list, reporting the removed
 * indices.
 */
package com.bravebex.flat.interactors

import com.bravebex.flat.interactors.data.Response
import com.bravebex.flat.interactors.data.SuccessListResponse
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.flat.utils.addOrReplace
import com.bravebex.flat.utils.removeWithIndex
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.FeedSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.storage.IUiCache
import com.bravebex.storage.readTimedValue
import com.bravebex.storage.writeTimedValue

import javax.inject.Inject

class FeedInteractor @Inject constructor(eventBus: IEventBus, cache: IUiCache):
        BravebexSourceInteractor(eventBus, cache) {

    companion object {
        /**
         * A single storage key for the consumed list, shared by every instance.
         */
        private val consumedItemsIdentity = StorageRecordIdentity(
                "consumedItemsCollection",
                "feed")
    }

    override fun loadSource(source: SourceModel, pageIndex: Int, bypassCache: Boolean, withPriority: Int) {
        // Narrows the accepted type before the parent runs its own BravebexSourceModel check.
        if (source !is FeedSourceModel) {
            throw IllegalArgumentException("expected FeedSourceModel or its successor, but ${source::class.java} received")
        }
        super.loadSource(source, pageIndex, bypassCache, withPriority)
    }

    /**
     * sourceId is ignored, so every feed source shares page keys: page 2 becomes "id:feed|p:2".
     */
    override fun stringifyId(sourceId: String, pageIndex: Int): String = createPageId(pageIndex)

    fun addConsumedResource(resource: ResourceModel) {
        addConsumedItemToCache(resource)
        // Incremented before use, so the first page read is 1 and page 0 is never visited.
        var pageIndex = 0
        var response: Response<SourceResourceList>? = null
        // Walks the cached feed pages until one is missing, removing the consumed item from each
        do {
            pageIndex++
            val identity = StorageRecordIdentity(
                    collectionName(), createPageId(pageIndex))
            // The loop tests response right after this call, so it continues only if the callback
            // has already run.
            readFromStorage(identity) { cachedResponse ->
                response = cachedResponse
                if (cachedResponse is SuccessSourceResponse) {
                    val filteredItems = cachedResponse.list.items
                            .filter { it.schemeId != resource.schemeId }
                    // A page is rewritten only when something was removed.
                    if (filteredItems.size < cachedResponse.list.items.size) {
                        // Total shrinks by the removed count: total 50 with 20 items, 19 kept,
                        // gives 49.
                        val newTotal = cachedResponse.list.total - cachedResponse.list.items
                                .size + filteredItems.size
                        val newList = SourceResourceList(cachedResponse.list.source, filteredItems,
                                cachedResponse.list.page, newTotal)
                        writeToStorage(identity, SuccessSourceResponse(newList))
                    }
                }
            }
        } while (response is SuccessListResponse<*>)
    }


    /**
     * feedItems is changed in place; the callback gets the non-null results of removeWithIndex,
     * one per consumed item found.
     */
    fun updateFeedItems(feedItems: MutableList<ResourceModel>, callback: (indices: List<Int>) -> Unit) {
        readConsumedItems { consumedItems ->
            val indices = consumedItems.mapNotNull {
                feedItems.removeWithIndex(it)
            }
            callback(indices)
        }
    }

    private fun addConsumedItemToCache(resource: ResourceModel) {
        readConsumedItems { consumedItems ->
            val items = consumedItems.toMutableList()
            items.addOrReplace(resource)
            // Rewrites the whole list under the shared key, which restarts its timed value.
            storage.writeTimedValue(consumedItemsIdentity, items)
        }
    }

    private fun readConsumedItems(function: (List<ResourceModel>) -> Unit) {
        // The timeout is refreshTimeoutMinutes times 60, so 5 minutes gives 300; a null read
        // becomes an empty list.
        storage.readTimedValue<List<ResourceModel>>(consumedItemsIdentity, refreshTimeoutMinutes() * 60) { cachedConsumedItems ->
            function(cachedConsumedItems ?: emptyList())
        }
    }

    private fun createPageId(pageIndex: Int): String {
        return "id:feed|p:$pageIndex"
    }

    override fun collectionName(): String {
        // Keeps feed pages in their own collection, apart from "bravebexSources".
        return "feedSources"
    }
}
