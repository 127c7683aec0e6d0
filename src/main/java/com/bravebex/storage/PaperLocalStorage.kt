/*
 * Implements ILocalStorage on the Paper key-value library. Each identity's category maps to a
 * Paper book, and its id maps to a key in that book. Books open on the given directory when one is
 * set, or at Paper's default location otherwise. Only writes check name and id lengths.
 * getCollection reads every key of a book eagerly into a list.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.storage.ILocalStorage
import com.bravebex.infrastructure.storage.IStorageCollection
import com.bravebex.infrastructure.storage.StorageRecord
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import io.paperdb.Book
import io.paperdb.Paper

open class PaperLocalStorage(
    private val directory: String? = null
) : ILocalStorage {
    override fun <T> getByIdentity(identity: StorageRecordIdentity): T? {
        // The null default makes a missing key return null rather than throw.
        return getBook(identity.category).read(identity.id, null)
    }

    override fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T) {
        validateIdentity(identity)
        getBook(identity.category).write(identity.id, value)
    }

    override fun removeIdentity(identity: StorageRecordIdentity) {
        getBook(identity.category).delete(identity.id)
    }

    override fun exists(identity: StorageRecordIdentity) = getBook(identity.category).contains(identity.id)

    override fun <T> getCollection(name: String): IStorageCollection<T> {
        val book = getBook(name)
        // Every value in the book is read here, so the whole collection is loaded at once.
        return PaperStorageCollection(
            book.allKeys.map { key ->
                StorageRecord(
                    StorageRecordIdentity(
                        name,
                        key
                    ),
                    book.read(key)
                )
            }
        )
    }

    override fun cleanCollection(name: String) {
        // Destroys the entire book, removing all of its keys.
        getBook(name).destroy()
    }

    protected fun getBook(name: String): Book {
        return directory?.let {
            Paper.bookOn(it, name)
        } ?: Paper.book(name)
    }

    private fun validateIdentity(identity: StorageRecordIdentity) {
        // Both limits are 250 characters; for example, a 251-character id throws
        // IllegalArgumentException before anything is written.
        if (identity.category.length > maxCollectionNameLength()) {
            throw IllegalArgumentException("Collection name is too long. Max is ${maxCollectionNameLength()}, but ${identity.category.length} was given")
        }
        if (identity.id.length > maxIdLength()) {
            throw IllegalArgumentException("Id is too long. Max is ${maxIdLength()}, but ${identity.id.length} was given")
        }
    }

    override fun maxCollectionNameLength(): Int = 250
    override fun maxIdLength(): Int = 250

    /**
     * Wraps the records already read by getCollection.
     */
    class PaperStorageCollection<T>(override val getItems: List<StorageRecord<T>>) : IStorageCollection<T> 
}
