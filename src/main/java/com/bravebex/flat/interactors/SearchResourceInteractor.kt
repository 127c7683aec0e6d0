/*
 * Pages resource search results for a query and a set of meta tags, and serves as an IPageLoader
 * backed by ResourcesV2Interactor. A page request posts a dive request and keeps its id in
 * pendingRequestId. The matching SocialDiveEvent hands the loaded resources to
 * ResourcesV2Interactor and passes them, wrapped as SearchItemWrapper, to the stored listener.
 * Lookups by id, both local and remote, are delegated to ResourcesV2Interactor, and a remote
 * failure comes back as an empty list. The values of query and metaTags at the time
 * requestRemoteItemsByPage is called decide what is requested.
 */
package com.bravebex.flat.interactors

import com.bravebex.flat.components.SearchItemWrapper
import com.bravebex.flat.listeners.IResources
import com.bravebex.flat.models.FilterModel
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialDiveEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.tools.PaginationItemsHolder.IPageLoader
import com.bravebex.tools.PaginationItemsHolder.PageResponseListener
import javax.inject.Inject
import org.jetbrains.anko.bundleOf

/**
 * Pages resource search results from social request 41, filtered by meta tags and sorted with
 * FilterModel.MOST_REACTIONS.
 */
class SearchResourceInteractor @Inject constructor(
    eventBus: IEventBus,
    private val resourcesInteractor: ResourcesV2Interactor
): EventBusInteractor(eventBus), IPageLoader<SearchItemWrapper>  {

    /**
     * 0 means no request is awaited; any event whose id differs is ignored.
     */
    private var pendingRequestId = 0
    private var pageListener: PageResponseListener<in SearchItemWrapper>? = null

    var query = ""
    /**
     * These are joined with colons into the filter: listOf("a", "b") gives metaTags:$in:a:b, and
     * an empty list gives metaTags:$in: with nothing after it.
     */
    var metaTags: List<String> = emptyList()

    override fun requestRemoteItemsByPage(page: Int, listener: PageResponseListener<in SearchItemWrapper>) {
        pageListener = listener
        if(query.isNotEmpty()) {
            // Each call takes a fresh id, so only the latest page request can complete and
            // responses to earlier ones are dropped.
            pendingRequestId = (NetworkingConstants.nextId.incrementAndGet())

            eventBus.post(SocialRequestEvent(SocialRequestEvent.REQUEST_DIVE, pendingRequestId, bundleOf(
                "requestId" to pendingRequestId,
                "page" to page,
                "per_page" to 20,
                "filter" to "metaTags:\$in:" + metaTags.joinToString(":"),
                "fields" to "icon,title,duration,metaTags,viewCount,commentCount,reactionCount,"+
                        "count,created_ts,totalConnectionCount,comments,details,"+
                        "eventsPerPage,myReaction,isBookmarkedByMe,ownerFacebookId,"+
                        "type,url,author,pubDate,description,notSafe,lastComment.user,"+
                        "lastComment.payload.message,lastComment.payload.emoji,"+
                        "connections.username,connections.firstName,connections.lastName,source",
                "sort" to FilterModel.getSortingValue(FilterModel.MOST_REACTIONS),
                "query" to query
            )))
        } else {
            // An empty query never reaches the network; the listener gets an empty page with total
            // 0, even when metaTags is set.
            pendingRequestId = 0
            listener.onLoaded(emptyList(), page, 0)
        }
    }


    override fun resetRequestsRemoteItemsByPage() {
        pageListener = null
    }

    override fun requestRemoteItemsByIds(ids: List<String>, callback: (List<SearchItemWrapper>) -> Unit) {
        resourcesInteractor.requestResources(ids, object : IResources {
            override fun onLoad(items: List<ResourceModel>) {
                callback(toSearchItems(items))
            }

            override fun onFail() {
                // The callback is invoked on both success and failure, so the caller always gets
                // an answer.
                callback(emptyList())
            }
        })
    }

    override fun requestLocalItemsByIds(ids: List<String>, callback: (List<SearchItemWrapper>) -> Unit) {
        resourcesInteractor.readResources(ids, {
            callback(toSearchItems(it))
        })
    }

    fun onEventMainThread(event: SocialDiveEvent) {
        if (event.requestIdentity == pendingRequestId) {
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    // The loaded resources are passed to ResourcesV2Interactor before the page is
                    // delivered to the listener.
                    resourcesInteractor.addUpdatedResources(event.list)

                    pageListener?.onLoaded(
                        toSearchItems(event.list),
                        event.bundle.getInt("page"),
                        event.total
                    )

                    // Resetting the id makes any repeated event with the same id fail the check
                    // above.
                    pendingRequestId = 0
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    pageListener?.onFailed()
                    pendingRequestId = 0
                }
            }
        }
    }

    private fun toSearchItems(list: List<ResourceModel>): List<SearchItemWrapper> = list.map { SearchItemWrapper().apply {resource = it} }
}
