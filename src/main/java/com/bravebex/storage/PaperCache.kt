/*
 * Layers a persisted set of collection names and an update stream on top of Paper-backed storage.
 * Each setByIdentity writes the value, records its category in collectionNames, saves that set
 * under a reserved meta identity, then emits the identity and value. collectionNames is loaded
 * once at construction and guarded by locking on itself.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class PaperCache(
    cacheDir: String
) : PaperLocalStorage(cacheDir), ICache {

    private val collectionsIdentity = StorageRecordIdentity(
        "__cache_meta",
        "__collections"
    )

    /**
     * Serialized so that concurrent writers never call onNext at the same time; subscribers see
     * only writes made after they subscribe.
     */
    private val updates: Subject<Pair<StorageRecordIdentity, *>> =
        PublishSubject.create<Pair<StorageRecordIdentity, *>>().toSerialized()

    private val collectionNames: HashSet<String> = getByIdentity(collectionsIdentity) ?: hashSetOf()

    override fun <T> observe(key: StorageRecordIdentity): Observable<T> {
        return updates
            .filter {
                it.first == key
            }
            .map {
                it.second as T
            }
    }

    override fun cleanCollection(name: String) {
        synchronized(collectionNames) {
            if (collectionNames.remove(name)) {
                setByIdentity(collectionsIdentity, collectionNames)
            }
        }
        super.cleanCollection(name)
    }

    override fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T) {
        super.setByIdentity(identity, value)
        synchronized(collectionNames) {
            if (collectionNames.add(identity.category)) {
                // Recursive: the first time category "a" is written, "a" is added and the set is
                // saved under "__cache_meta", which is itself new and triggers one more save; the
                // third call finds nothing new and stops. The lock is reentrant, so the nested
                // calls on this thread do not block.
                setByIdentity(collectionsIdentity, collectionNames)
            }
        }
        updates.onNext(Pair(identity, value))
    }

    /**
     * Returns a copy so that callers can iterate it without holding the lock.
     */
    override fun getAllCollectionsNames(): Set<String> = synchronized(collectionNames) { collectionNames.toSet() }

    override fun clearCache() {
        getAllCollectionsNames().forEach {
            // super skips the name bookkeeping. "__cache_meta" is in the set too, so its book is
            // destroyed; the save below recreates it and adds that name back.
            super.cleanCollection(it)
        }
        synchronized(collectionNames) {
            collectionNames.clear()
            setByIdentity(collectionsIdentity, collectionNames)
        }
        FdLog.d(TAG, "============ cache cleared ============")
    }

    companion object {
        val TAG = "PaperCache"
    }
}
