/*
 * Loads a text source's RSS feed over the event bus, using the request handling it inherits from
 * SourceInteractor. For page 1, loadSource records the source in pendingSources under its request
 * id and then posts a ReadRssRequestEvent. onEventMainThread looks the source up again by the
 * response's request id and turns the returned items into an error or success response. itemCount
 * and oldestCreationDate build up over successful responses until invalidate resets them along
 * with the pending map.
 */
package com.bravebex.flat.interactors

import android.util.SparseArray
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.pulse.services.events.rss.ReadRssRequestEvent
import com.bravebex.networking.pulse.services.events.rss.ReadRssResponseEvent
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import com.bravebex.storage.IUiCache
import javax.inject.Inject

class RssSourceInteractor @Inject constructor(
    eventBus: IEventBus,
    cache: IUiCache
): SourceInteractor(eventBus, cache) {
    /**
     * Maps a request id to the source whose feed result is awaited; sendReadRequest fills it
     * before posting so that the response handler can find the source.
     */
    private val pendingSources = SparseArray<SourceModel?>()
    private var itemCount = 0
    /**
     * -1 means no item date has been seen yet; otherwise it holds the smallest creation date
     * across all successful responses.
     */
    private var oldestCreationDate = -1L

    override fun loadSource(source: SourceModel, pageIndex: Int, bypassCache: Boolean, withPriority: Int) {
        // Only a TextSourceModel carries the rssUrl that sendReadRequest needs, so any other model
        // fails at once with IllegalArgumentException.
        if (source !is TextSourceModel) {
            throw IllegalArgumentException("expected TextSourceModel or its successor, " +
                    "but ${source::class.java} received")
        }

        // The request key combines the source id with the page index.
        request(stringifyId(source.id, pageIndex), { requestId ->
            // only page 1 reads the feed; any other page answers with an empty error result
            if(pageIndex == 1) {
                sendReadRequest(source, requestId, withPriority)
            } else {
                sendResponse(
                    SourceInteractor.ErrorSourceResponse(
                        SourceResourceList(
                            source,
                            emptyList()
                        )
                    ),
                    requestId
                )
            }
        }, bypassCache)
    }

    override fun invalidate() {
        super.invalidate()
        pendingSources.clear()
        oldestCreationDate = -1L
        itemCount = 0
    }

    override fun collectionName() = "rssSources"

    fun onEventMainThread(event: ReadRssResponseEvent) {
        val requestId = event.request.requestId
        // Responses whose request is no longer actual are dropped before the pending lookup, so
        // they never reach the IllegalStateException below.
        if(!isRequestActual(requestId)) return

        val source = pendingSources[requestId] ?:
            throw IllegalStateException("Received not requested rss reading result")

        when(event.status) {
            IResponseEvent.PERMANENT_ERROR, IResponseEvent.TEMPORARY_ERROR -> {
                FdLog.e(TAG, "Error on loading $requestId request for ${event.request.rssUrl}", event.exception)
                sendResponse(
                    SourceInteractor.ErrorSourceResponse(SourceResourceList(source, emptyList())),
                    requestId
                )
                pendingSources.remove(requestId)
                invalidateRequest(requestId)
            }
            IResponseEvent.SUCCESS -> {
                event.items.forEach { it.provider = source }
                // Example: items dated 50 and 30, with oldestCreationDate at -1, set it to 30; a
                // later response whose minimum is 40 keeps 30. An empty item list leaves it
                // unchanged.
                val minCreationDate = event.items.minByOrNull { it.creationDate }?.creationDate
                if (minCreationDate != null) {
                    oldestCreationDate = if (oldestCreationDate == -1L) minCreationDate
                        else Math.min(minCreationDate, oldestCreationDate)
                }

                itemCount += event.items.size

                cacheAndSendResponse(
                    SourceInteractor.SuccessSourceResponse(
                        SourceResourceList(source, event.items)
                    ),
                    event.request.requestId)
            }
        }
    }

    /**
     * The entry has to exist before the post, because onEventMainThread throws when an actual
     * request has no recorded source.
     */
    private fun sendReadRequest(source: TextSourceModel, requestId: Int, priority: Int) {
        pendingSources.put(requestId, source)
        eventBus.post(ReadRssRequestEvent(requestId, source.rssUrl, priority))
    }

    companion object {
        val TAG: String = "RssSourceInteractor"
    }
}
