package com.bravebex.storage

import com.bravebex.infrastructure.storage.IStorageCollection
import com.bravebex.infrastructure.storage.StorageRecordIdentity

/**
 * ILocalStorage for the UI thread: calls return at once and results arrive in callbacks. A
 * missing record reaches getByIdentity's callback as null.
 */
interface IUiLocalStorage {
    fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T)

    fun <T : Any> getByIdentity(identity: StorageRecordIdentity, callback: (T?) -> Unit)

    fun removeByIdentity(identity: StorageRecordIdentity)

    fun exists(identity: StorageRecordIdentity, callback: (Boolean) -> Unit)

    fun cleanCollection(name: String)

    fun <T : Any> getCollection(name: String, callback: (IStorageCollection<T>) -> Unit)

    fun maxIdLength(): Int

    fun maxCollectionNameLength(): Int
}
