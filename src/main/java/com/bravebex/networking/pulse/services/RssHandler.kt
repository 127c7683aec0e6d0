/*
 * Runs RSS work on a priority executor, and each task is scheduled with its request's priority.
 * Finding feeds in a page posts the result twice: as a FindRssResponse and as an inbox entry
 * tagged "found-rss" that carries the page URL and its feed list. Reading a feed posts a
 * ReadRssResponseEvent whose status tells an RSSReaderException (temporary) apart from any other
 * exception (permanent).
 */
package com.bravebex.networking.pulse.services

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.concurrent.PriorityThreadPoolExecutor
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.pulse.components.rss.RSSReaderException
import com.bravebex.networking.pulse.components.rss.RssUtils
import com.bravebex.networking.pulse.services.events.InboxRequestEvent
import com.bravebex.networking.pulse.services.events.rss.FindRssRequest
import com.bravebex.networking.pulse.services.events.rss.FindRssResponse
import com.bravebex.networking.pulse.services.events.rss.ReadRssRequestEvent
import com.bravebex.networking.pulse.services.events.rss.ReadRssResponseEvent
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.network.IHostedHandler
import com.bravebex.networking.services.network.PriorityAsyncThreadHandler

class RssHandler(
    threadExecutor: PriorityThreadPoolExecutor,
    private val eventBus: IEventBus,
    private val rssUtils: RssUtils
) : PriorityAsyncThreadHandler(threadExecutor), IHostedHandler {
    companion object {
        val TAG = RssHandler::class.java.simpleName
    }

    override fun requireRegisterSticky(): Boolean = false

    fun onEvent(event: FindRssRequest) {
        executeWithPriority(event.priority) {
            // Nothing here catches a throw from findAllRssFromHtml, so a failure posts neither
            // event; on return, SUCCESS is posted even for an empty list.
            val rssList = rssUtils.findAllRssFromHtml(event.url)
            eventBus.post(FindRssResponse(event, IResponseEvent.SUCCESS, rssList))
            // The inbox event carries the same requestId as the FindRssResponse posted just before
            // it.
            eventBus.post(InboxRequestEvent(event.requestId, "found-rss", RssContainer(event.url, rssList)))
        }
    }

    fun onEvent(event: ReadRssRequestEvent) {
        // Logged on the posting thread, before the task is queued.
        FdLog.d(TAG, "ReadRssRequestEvent received")
        executeWithPriority(event.priority) {
            try {
                val rss = rssUtils.loadRss(event.rssUrl)
                FdLog.d(TAG, "send ReadRssResponseEvent requestId=${event.requestId} status SUCCESS")
                eventBus.post(ReadRssResponseEvent(event, IResponseEvent.SUCCESS, rss))
            } catch (e: RSSReaderException) {
                FdLog.d(TAG, "send ReadRssResponseEvent requestId=${event.requestId} status TEMPORARY_ERROR")
                FdLog.e(TAG, event.rssUrl, e)
                val responseEvent = ReadRssResponseEvent(event, IResponseEvent.TEMPORARY_ERROR)
                // The cause goes out on the event as well as into the log.
                responseEvent.exception = e
                eventBus.post(responseEvent)
            } catch (e: Exception) {
                FdLog.d(TAG, "send ReadRssResponseEvent requestId=${event.requestId} status PERMANENT_ERROR")
                FdLog.e(TAG, event.rssUrl, e)
                val responseEvent = ReadRssResponseEvent(event, IResponseEvent.PERMANENT_ERROR)
                responseEvent.exception = e
                eventBus.post(responseEvent)
            }
        }
    }

    /**
     * Payload of the "found-rss" inbox event: the scanned page URL paired with the feeds found in
     * it.
     */
    data class RssContainer(val pageUrl: String, val rssList: List<SourceModel>)
}
