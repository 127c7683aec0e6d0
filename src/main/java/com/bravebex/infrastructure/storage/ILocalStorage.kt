package com.bravebex.infrastructure.storage

/**
 * Synchronous key-value storage of objects, grouped in collections by identity.category.
 */
interface ILocalStorage {
    fun <T> getByIdentity(identity: StorageRecordIdentity): T?

    fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T)

    fun removeIdentity(identity: StorageRecordIdentity)

    fun exists(identity: StorageRecordIdentity): Boolean

    fun <T> getCollection(name: String): IStorageCollection<T>

    fun cleanCollection(name: String)

    fun maxCollectionNameLength(): Int

    /**
     * Storages that limit only collection names allow ids as long as those.
     */
    fun maxIdLength(): Int = maxCollectionNameLength()
}
