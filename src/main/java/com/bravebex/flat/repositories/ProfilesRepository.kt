/*
 * Keeps profile items in one timed UI cache record. Incoming profiles are merged into the cached
 * list, and profiles are looked up by uid. Each update reads the whole list through a callback,
 * merges it and writes the whole list back.
 */
package com.bravebex.flat.repositories

import com.bravebex.flat.utils.addOrReplace
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import com.bravebex.networking.model.ProfileItem
import com.bravebex.storage.IUiCache
import com.bravebex.storage.readTimedValue
import com.bravebex.storage.writeTimedValue
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProfilesRepository @Inject constructor(
        private val cacheStorage: IUiCache) {

    fun createOrUpdateProfileList(items: List<ProfileItem>) {
        readFromCacheStorage { itemsFromCache ->
            val newItems = itemsFromCache.toMutableList()
            items.forEach { item ->
                newItems.addOrReplace(item)
            }
            // The whole merged list overwrites the cached record.
            writeToCache(newItems)
        }
    }

    /**
     * Results follow the order of uids. Uids with no cached match are left out, and a repeated uid
     * yields the same profile twice.
     */
    fun readProfiles(uids: List<String>, callback: (List<ProfileItem>) -> Unit) {
        readFromCacheStorage { items ->
            callback(uids.mapNotNull { uid -> items.firstOrNull { it.uid == uid } })
        }
    }

    /**
     * A null read result is treated as an empty list; 86400 is passed as the time argument of the
     * timed read.
     */
    private fun readFromCacheStorage(function: (List<ProfileItem>) -> Unit) =
            cacheStorage.readTimedValue<List<ProfileItem>>(createRecordIdentity(), 86400) { items ->
                function(items ?: listOf())
            }

    private fun writeToCache(items: List<ProfileItem>) =
            cacheStorage.writeTimedValue(createRecordIdentity(), items)

    private fun createRecordIdentity(): StorageRecordIdentity {
        return StorageRecordIdentity("profilesCategory", "profileId")
    }
}
