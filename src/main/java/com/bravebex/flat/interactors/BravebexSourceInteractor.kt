/*
 * Loads Bravebex source pages by posting a loading request event on the event bus and turning the
 * matching response event into a success or error response. loadSource passes the inherited
 * request an id built from the source id and page, together with a callback that gets a request
 * identity. That callback records the page under the identity, fills the content request's query
 * params and field list, and posts the request. onEventMainThread later reads the page back from
 * requestedPages under the same identity.
 */
package com.bravebex.flat.interactors

import com.bravebex.flat.models.FilterModel
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.pulse.services.events.pulse.BravebexSourceLoadingRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.BravebexSourceLoadingResponseEvent
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.storage.IUiCache

import javax.inject.Inject

open class BravebexSourceInteractor @Inject constructor(eventBus: IEventBus, cache: IUiCache):
        SourceInteractor(eventBus, cache) {

    /**
     * Maps request identity to page index; filled just before a request is posted and removed when
     * a status 1 or 2 response arrives.
     */
    private val requestedPages = HashMap<Int, Int>()

    override fun loadSource(source: SourceModel, pageIndex: Int, bypassCache: Boolean, withPriority: Int) {
        // Other source types are rejected with IllegalArgumentException before any request is
        // made.
        if (source !is BravebexSourceModel) {
            throw IllegalArgumentException("expected BravebexSourceModel or its successor, but ${source::class.java} received")
        }
        // The key comes from stringifyId, which subclasses may override; the lambda's identity is
        // the one the response event later carries.
        request(stringifyId(source.id, pageIndex), { requestIdentity ->
            postLoadingRequest(source, pageIndex, requestIdentity)
        }, bypassCache)
    }

    fun onEventMainThread(event: BravebexSourceLoadingResponseEvent) {
        // Responses whose identity isRequestActual rejects are dropped, and so are statuses other
        // than 1 and 2.
        if (isRequestActual(event.requestIdentity)) {
            when (event.status) {
                1 -> {
                    // The page is the one recorded for this request, else read back from the query
                    // params. A missing value gives 0, and a non-numeric value makes toInt throw.
                    val page = requestedPages.remove(event.requestIdentity)
                        ?: event.requestedSource.contentRequest?.plainQueryParams?.get("page")?.toInt() ?: 0
                    // Success is cached and sent, and only then is the request invalidated.
                    cacheAndSendResponse(SuccessSourceResponse(
                        SourceResourceList(event.requestedSource, event.items, page, event.total)
                    ), event.requestIdentity)
                    invalidateRequest(event.requestIdentity)
                }
                2 -> {
                    requestedPages.remove(event.requestIdentity)
                    // Errors are sent without caching, with an empty item list.
                    sendResponse(ErrorSourceResponse(SourceResourceList(event.requestedSource, listOf())), event.requestIdentity)
                    invalidateRequest(event.requestIdentity)
                }
            }
        }
    }

    private fun postLoadingRequest(model: BravebexSourceModel, page: Int, requestIdentity: Int) {
        // Stored before posting so the response handler can find the page.
        requestedPages[requestIdentity] = page
        model.contentRequest?.let {
            val queryParams = it.plainQueryParams
            queryParams.apply {
                this["trending"] = "true"
                this["sort"] = FilterModel.getSortingValue(FilterModel.MOST_REACTIONS)
                this["page"] = page.toString()
                // per_page comes from the inherited countPerPage, so page size follows the base
                // setting.
                this["per_page"] = countPerPage.toString()
                this["connectionLimit"] = 12.toString()
            }
            // getOrPut creates the "fields" map only when none exists.
            val fields = it.compositeQueryParams.getOrPut("fields") {
                hashMapOf<String, Any?>()
            }
            // Every requested field is added, also to an already present "fields" map
            "icon,title,duration,metaTags,viewCount,commentCount,reactionCount,count,created_ts,totalConnectionCount,comments,details,eventsPerPage,myReaction,isBookmarkedByMe,ownerFacebookId,type,url,author,pubDate,description,notSafe,lastComment.user,lastComment.payload.message,lastComment.payload.emoji,connections.username,connections.firstName,connections.lastName,source"
                    .split(",")
                    .associateTo(fields) { field ->
                        field to ""
                    }
        }
        // Posted even when contentRequest is null, in which case no params are set.
        eventBus.post(BravebexSourceLoadingRequestEvent(requestIdentity, model))
    }

    /**
     * Names the storage collection; subclasses override it to keep their pages apart.
     */
    override fun collectionName(): String {
        return "bravebexSources"
    }
}
