/*
 * Runs each ILocalStorage call as a task on executorService rather than on the calling thread.
 * Reads pass their result to the callback through routines.execute, so the callback runs wherever
 * those routines run. Every task logs failures through appLogger and rethrows them unless
 * muteException is set. The two length limits are read directly on the caller's thread.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.IAppLogger
import com.bravebex.infrastructure.concurrent.IUiRoutines
import com.bravebex.infrastructure.storage.ILocalStorage
import com.bravebex.infrastructure.storage.IStorageCollection
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import java.util.concurrent.ExecutorService

/**
 * When muteException is false, a failure is rethrown inside the executor task, not to whoever
 * called the method. The calling method has already returned by then.
 */
open class UiLocalStorage(protected val routines:IUiRoutines,
                           protected val executorService: ExecutorService,
                           protected val realStorage:ILocalStorage,
                           protected val appLogger: IAppLogger,
                           private val muteException:Boolean = false):IUiLocalStorage {
    /**
     * Nothing signals when the write finishes. Whether a later get sees the value depends on how
     * executorService orders its tasks.
     */
    override fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T) {
        executorService.execute {
            try {
                realStorage.setByIdentity(identity,value)
            }
            catch (e:Exception) {
                appLogger.error("UiLocalStorage.setByIdentity", e)
                if(!muteException) {
                    throw e
                }
            }
        }
    }

    /**
     * The read runs on the executor thread, and a null result is passed to the callback unchanged.
     * If the read throws, the callback is never invoked, so a caller waiting on it gets no answer.
     */
    override fun <T : Any> getByIdentity(identity: StorageRecordIdentity, callback: (T?) -> Unit) {
        executorService.execute {
            try {
                val result = realStorage.getByIdentity<T>(identity)
                routines.execute { callback.invoke(result) }
            }
            catch (e:Exception) {
                appLogger.error("UiLocalStorage.getByIdentity", e)
                if(!muteException) {
                    throw e
                }
            }
        }
    }

    override fun removeByIdentity(identity: StorageRecordIdentity) {
        executorService.execute {
            try {
                realStorage.removeIdentity(identity)
            }
            catch (e:Exception) {
                appLogger.error("UiLocalStorage.removeByIdentity", e)
                if(!muteException) {
                    throw e
                }
            }
        }
    }

    /**
     * Same pattern as getByIdentity: the callback fires only if realStorage.exists returns
     * normally.
     */
    override fun exists(identity: StorageRecordIdentity, callback: (Boolean) -> Unit) {
        executorService.execute {
            try {
                val result = realStorage.exists(identity)
                routines.execute { callback.invoke(result) }
            }
            catch (e:Exception) {
                appLogger.error("UiLocalStorage.exists", e)
                if(!muteException) {
                    throw e
                }
            }
        }
    }

    /**
     * Fire-and-forget like setByIdentity, with no completion callback.
     */
    override fun cleanCollection(name: String) {
        executorService.execute {
            try {
                realStorage.cleanCollection(name)
            }
            catch (e:Exception) {
                appLogger.error("UiLocalStorage.cleanCollection", e)
                if(!muteException) {
                    throw e
                }
            }
        }
    }

    /**
     * The callback receives whatever collection object realStorage returns, built off the calling
     * thread.
     */
    override fun <T : Any> getCollection(name: String, callback: (IStorageCollection<T>) -> Unit) {
        executorService.execute {
            try {
                val collection = realStorage.getCollection<T>(name)
                routines.execute { callback.invoke(collection) }
            }
            catch (e:Exception) {
                appLogger.error("UiLocalStorage.getCollection", e)
                if(!muteException) {
                    throw e
                }
            }
        }
    }

    /**
     * Unlike the other methods, this runs synchronously on the caller's thread without logging or
     * exception handling.
     */
    override fun maxIdLength(): Int = realStorage.maxIdLength()

    override fun maxCollectionNameLength(): Int = realStorage.maxCollectionNameLength()
}
