/*
 * Keeps a list of ResourceModel items as one timed record in the UI cache. Every operation reads
 * the whole list, with a missing record read as empty, and delivers the result through a callback.
 * Updates merge items into that list and write the whole list back under the same fixed record
 * identity.
 */
package com.bravebex.flat.repositories

import com.bravebex.flat.utils.addOrReplace
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.storage.IUiCache
import com.bravebex.storage.readTimedValue
import com.bravebex.storage.writeTimedValue
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ResourceRepository @Inject constructor(private val cache: IUiCache) {

    fun createOrUpdateResource(item: ResourceModel) {
        // The write happens inside the read callback, so the merged list is built from the current
        // cached contents rather than replacing them.
        readFromCache {
            val items = it.toMutableList()
            items.addOrReplace(item)
            writeToCache(items)
        }
    }

    fun createOrUpdateResourceList(items: List<ResourceModel>) {
        readFromCache { itemsFromCache ->
            val updatedItems = itemsFromCache.toMutableList()
            // Incoming items are merged one by one in list order, so a later item in the batch is
            // applied after an earlier one.
            items.forEach { updatedItems.addOrReplace(it) }
            writeToCache(updatedItems)
        }
    }

    fun readResource(schemeId: String, callback: (ResourceModel?) -> Unit) {
        readFromCache {
            callback(it.firstOrNull { item -> item.schemeId == schemeId })
        }
    }

    fun readResources(schemeIds: List<String>, callback: (List<ResourceModel>) -> Unit) {
        readFromCache {
            val resources = mutableListOf<ResourceModel>()
            // Results follow the order of schemeIds. An id with no match is dropped, and a
            // repeated id yields the same resource twice.
            schemeIds.mapNotNull { schemeId ->
                it.firstOrNull { item -> item.schemeId == schemeId }
            }.let { resources.addAll(it) }
            callback(resources)
        }
    }

    private fun readFromCache(function: (List<ResourceModel>) -> Unit) {
        // Passes 24 * 60 * 60 = 86400 seconds, one day. A null cache result is turned into an
        // empty list, so callers never see null.
        cache.readTimedValue<List<ResourceModel>>(
            identity = recordIdentity(),
            seconds = 24 * 60 * 60,
            callback = { function(it ?: emptyList()) }
        )
    }

    private fun writeToCache(items: List<ResourceModel>) {
        cache.writeTimedValue(recordIdentity(), items)
    }

    /**
     * Every read and write builds the same identity, so all resources share a single cache record.
     */
    private fun recordIdentity() = StorageRecordIdentity(
        "resourceCategory",
        "resourceId"
    )
}
