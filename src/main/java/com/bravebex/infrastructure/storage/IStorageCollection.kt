package com.bravebex.infrastructure.storage

/**
 * The records of one collection.
 */
interface IStorageCollection<T> {
    val getItems: List<StorageRecord<T>>
}
