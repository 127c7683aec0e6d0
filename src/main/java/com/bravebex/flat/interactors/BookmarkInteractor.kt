/*
 * Loads the user's bookmarked resources page by page for a PaginationItemsHolder and reports the
 * outcome of bookmark status changes. A page request is posted as a BookmarksRequestEvent tagged
 * with a fresh id from NetworkingConstants.nextId. The matching BookmarksReceivedEvent is mapped
 * to ResourceModel, stored through ResourcesV2Interactor and passed to the page listener. Lookups
 * by id go straight to ResourcesV2Interactor. Bookmark status responses are matched to entries in
 * pendingResources by request identity.
 */
package com.bravebex.flat.interactors

import android.util.SparseArray
import com.bravebex.flat.listeners.IResources
import com.bravebex.flat.utils.fromBookmarkModel
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.BookmarkStatusReceivedEvent
import com.bravebex.networking.events.BookmarksReceivedEvent
import com.bravebex.networking.events.BookmarksRequestEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.network.ApiCollectionParameters
import com.bravebex.tools.PaginationItemsHolder
import javax.inject.Inject

class BookmarkInteractor @Inject constructor(eventBus: IEventBus,
                                             private val resourcesInteractor: ResourcesV2Interactor) : EventBusInteractor(eventBus), PaginationItemsHolder.IPageLoader<ResourceModel> {

    /**
     * Id of the one outstanding page request, where 0 means none; responses with any other
     * identity are ignored, so a newer request makes earlier responses stale.
     */
    private var requestId = 0
    private var pageListener: PaginationItemsHolder.PageResponseListener<in ResourceModel>? = null
    /**
     * Keyed by request identity; an entry is removed when a loaded or failed status arrives for
     * it, and all entries are cleared on dispose.
     */
    private val pendingResources = SparseArray<ResourceModel>()
    /**
     * Arguments are the resource, whether the request succeeded, and the bookmarked state reported
     * by the event.
     */
    var resultListener: ((resource: ResourceModel, bookmarked: Boolean, toastShow: Boolean) -> Unit)? = null

    override fun requestRemoteItemsByPage(page: Int, listener: PaginationItemsHolder.PageResponseListener<ResourceModel>) {
        // Only one listener is held, so a new page request replaces the previous listener.
        pageListener = listener

        requestId = NetworkingConstants.nextId.incrementAndGet()

        eventBus.post(BookmarksRequestEvent(
                BookmarksRequestEvent.REQUEST_BOOKMARKS,
                requestId,
                "",
                null,
                ApiCollectionParameters(page, 50)
        ))
    }

    override fun resetRequestsRemoteItemsByPage() {
        // A response that still matches requestId will update resources and reset the id, but will
        // notify no one.
        pageListener = null
    }

    override fun requestLocalItemsByIds(ids: List<String>, callback: (List<ResourceModel>) -> Unit) {
        resourcesInteractor.readResources(ids) { callback(it) }
    }

    override fun requestRemoteItemsByIds(ids: List<String>, callback: (List<ResourceModel>) -> Unit) {
        resourcesInteractor.requestResources(ids, object : IResources {
            override fun onLoad(items: List<ResourceModel>) = callback(items)
            // A failure is reported as an empty list, so the caller cannot tell it apart from a
            // lookup that found nothing.
            override fun onFail() = callback(listOf())
        })
    }

    override fun dispose() {
        requestId = 0
        pendingResources.clear()

        super.dispose()
    }

    fun onEventMainThread(event: BookmarkStatusReceivedEvent) {
        // Events with unknown identities are skipped, and statuses other than loaded or failed
        // leave the entry pending.
        if (pendingResources.indexOfKey(event.requestIdentity) >= 0) {
            val currentResource = pendingResources.get(event.requestIdentity)
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    currentResource?.let { currentResource ->
                        currentResource.isBookmarked = event.isBookmarkCheckedState
                        resourcesInteractor.addUpdatedResource(currentResource)

                        resultListener?.invoke(currentResource, true, event.isBookmarkCheckedState)

                        pendingResources.remove(event.requestIdentity)
                    }
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    currentResource?.let { currentResource ->
                        currentResource.isBookmarked = event.isBookmarkCheckedState
                        resourcesInteractor.addUpdatedResource(currentResource)

                        resultListener?.invoke(currentResource, false, event.isBookmarkCheckedState)

                        pendingResources.remove(event.requestIdentity)
                    }
                }
            }

        }
    }

    fun onEventMainThread(event: BookmarksReceivedEvent) {
        if (event.requestIdentity == requestId) {
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    val resources = event.bookmarks.map { ResourceModel.fromBookmarkModel(it) }

                    resourcesInteractor.addUpdatedResources(resources)

                    // The page number is taken from the event's parameters, not from the original
                    // request.
                    pageListener?.onLoaded(resources, event.parameters.page, event.total)

                    // Resetting to 0 makes a duplicate response for the same id fall through the
                    // identity check above.
                    requestId = 0
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    pageListener?.onFailed()

                    requestId = 0
                }
            }
        }
    }

    companion object
}
