/*
 * Base for interactors that answer from a timed cache before calling the backend. request first
 * reads storage; a hit goes to the subscriber, and a miss takes a fresh request id, records it in
 * pendingRequests and passes it to the subclass's backend callback. The subclass later hands its
 * reply to cacheAndSendResponse or sendResponse with that id, and only ids still pending are
 * delivered, then removed. invalidate clears both tracking sets, so replies and storage reads
 * still under way are dropped.
 */
package com.bravebex.flat.interactors.base

import android.util.SparseArray
import com.bravebex.flat.interactors.data.ErrorResponse
import com.bravebex.flat.interactors.data.Response
import com.bravebex.flat.interactors.data.SuccessResponse
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.storage.IUiCache
import com.bravebex.storage.readTimedValue
import com.bravebex.storage.writeTimedValue
import java.util.HashSet

abstract class CachingInteractor<T>(eventBus: IEventBus, protected val storage: IUiCache)
    : CallbackInteractor<T>(eventBus) {

    /**
     * When false, replies are delivered without being written to storage.
     */
    var isCacheEnabled = true
    /**
     * Delay in milliseconds, applied only to answers that come from the cache.
     */
    var cacheResponseDelay: Long = 0L

    /**
     * Maps backend request id to record id; an entry means the request still awaits its reply.
     */
    private val pendingRequests = SparseArray<String>()
    private val inFlightIds = HashSet<String>()

    /**
     * Default 10 minutes; readFromStorage turns it into seconds, so 10 becomes 600.
     */
    open fun refreshTimeoutMinutes() = REFRESH_TIMEOUT_MINUTES

    abstract fun collectionName(): String

    override fun invalidate() {
        super.invalidate()
        pendingRequests.clear()
        inFlightIds.clear()
    }

    protected fun request(id: String, requestBackendCallback: (Int) -> Unit, bypassCache: Boolean = false) {
        val identity = StorageRecordIdentity(collectionName(), id)
        // Skips the storage read only; the reply may still be cached by cacheAndSendResponse.
        if (bypassCache) {
            issueRequest(requestBackendCallback, id)
        } else {
            inFlightIds.add(id)
            readFromStorage(identity, { successResponse: SuccessResponse<T>? ->
                if (inFlightIds.remove(id)) {
                    if (successResponse != null) {
                        invokeCallback(successResponse, cacheResponseDelay)
                    } else {
                        issueRequest(requestBackendCallback, id)
                    }
                }
            })
        }
    }

    protected fun isRequestActual(requestId: Int) = pendingRequests[requestId] != null

    protected fun sendResponse(response: Response<T>, requestId: Int) {
        if (pendingRequests[requestId] != null) {
            invokeCallback(response)
            pendingRequests.remove(requestId)
        }
    }

    protected fun cacheAndSendResponse(response: Response<T>, requestId: Int) {
        if (isCacheEnabled) {
            val id = pendingRequests[requestId]
            if (id != null) {
                try {
                    // A caching failure is only logged; the reply is still delivered.
                    cacheResponse(response, id)
                } catch (e: Exception) {
                    FdLog.e(TAG, "exception on caching success result", e)
                }

                invokeCallback(response)
                // Removing after delivery makes any later reply with this request id ignored.
                pendingRequests.remove(requestId)
            }
        } else {
            sendResponse(response, requestId)
        }
    }

    protected fun invalidateRequest(requestId: Int) {
        pendingRequests.remove(requestId)
    }

    protected fun readFromStorage(identity: StorageRecordIdentity, storageCallback: (SuccessResponse<T>?) -> Unit) {
        storage.readTimedValue(identity, refreshTimeoutMinutes() * 60, storageCallback)
    }

    protected fun writeToStorage(identity: StorageRecordIdentity, response: Response<T>) {
        storage.writeTimedValue(identity, response)
    }

    protected fun removeFromStorage(identity: StorageRecordIdentity) {
        storage.removeByIdentity(identity)
    }

    protected fun existsInStorage(identity: StorageRecordIdentity, storageCallback: (Boolean?) -> Unit) {
        storage.exists(identity, storageCallback)
    }

    private fun issueRequest(requestBackendCallback: (Int) -> Unit, id: String) {
        // The counter is shared, so ids stay distinct from those of other interactors using it.
        val requestId = NetworkingConstants.nextId.incrementAndGet()
        pendingRequests.put(requestId, id)
        requestBackendCallback(requestId)
    }

    private fun cacheResponse(response: Response<T>, id: String) {
        if (response is ErrorResponse<*>) {
            FdLog.w(TAG, "Error response is cached. Did you really want this?")
        }
        val identity = StorageRecordIdentity(collectionName(), id)
        writeToStorage(identity, response)
    }

    companion object {
        private val TAG = "CachingInteractor"
        private const val REFRESH_TIMEOUT_MINUTES = 10
    }
}
