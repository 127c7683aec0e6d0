/*
 * Extends local storage with a full wipe, a list of known collection names and a stream of new
 * values for one record key.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.storage.ILocalStorage
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import io.reactivex.Observable

interface ICache : ILocalStorage {
    fun clearCache()
    fun getAllCollectionsNames(): Set<String>
    fun <T> observe(key: StorageRecordIdentity): Observable<T>
}
