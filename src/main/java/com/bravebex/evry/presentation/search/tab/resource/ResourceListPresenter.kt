/*
 * Runs the resource search tab by passing the query to SearchResourceInteractor and letting a
 * lazily built PaginationItemsHolder fetch pages through that same interactor. Holder callbacks
 * become view commands for progress, items, the empty-keyword prompt or an internal error. Setup
 * order matters: onFirstViewAttach registers on the event bus, initializes the interactor, sets
 * meta tags and query, marks the view attached, and only then requests items. After that, each
 * changed query clears the list and requests again. Clicks on resources post an
 * OpenFlatPlayerEvent, and onDestroy unregisters, disposes the interactor and resets pending
 * loads.
 */
package com.bravebex.evry.presentation.search.tab.resource

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.search.SearchFragmentAdapter
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListPresenter
import com.bravebex.flat.components.SearchItemWrapper
import com.bravebex.flat.events.OpenFlatPlayerEvent
import com.bravebex.flat.interactors.SearchResourceInteractor
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.tools.PaginationItemsHolder

import de.greenrobot.event.EventBusException

import javax.inject.Inject

import ru.terrakok.cicerone.Router

@InjectViewState
class ResourceListPresenter @Inject constructor(errorHandler: ErrorHandler,
                                                 router: Router,
                                                 private val eventBus: IEventBus,
                                                 private val searchResourceInteractor: SearchResourceInteractor
) : BaseRemoteSearchListPresenter<ResourceListView>(errorHandler, router) {

    /**
     * Lazy, so it captures the loader chosen from type at first use; changing type later does not
     * swap the loader already held.
     */
    private val paginationHolder: PaginationItemsHolder<SearchItemWrapper> by lazy {
        createPaginationHolder()
    }

    /**
     * Only TAB_INDEX_360 has a page loader; any other value throws when the holder is first built.
     * It also decides whether the "360" meta tag is sent.
     */
    var type: Int = SearchFragmentAdapter.TAB_INDEX_360
    /**
     * Set at the end of onFirstViewAttach; until then the query setter stores the query and
     * updates swipe state but fetches nothing.
     */
    private var firstViewAttached = false
    override var query: String = ""
        set(value) {
            // Assigning the same text again is a no-op, so repeated identical queries do not clear
            // the list or start a request.
            if (field != value) {
                field = value
                searchResourceInteractor.query = field
                updateSwipeToRefresh()
                // A query set before the first attach is requested there, once the interactor
                // holds its meta tags.
                if (firstViewAttached) {
                    clearAndRequest()
                }
            }
        }

    /**
     * Empties the shown list with a total of 0 but leaves the pagination holder and any request
     * untouched.
     */
    override fun clearList() {
        viewState.setItems(emptyList(), 0)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        registerEventBus()

        updateSwipeToRefresh()
        searchResourceInteractor.initialize()
        // Meta tags are set before the first request, so the first page already carries the "360"
        // tag when type is TAB_INDEX_360.
        searchResourceInteractor.metaTags = if (type == SearchFragmentAdapter.TAB_INDEX_360)
            listOf("360")
        else emptyList()
        // Re-applied after initialize() so the interactor holds the current query whether or not
        // the setter ran before attach.
        searchResourceInteractor.query = query

        // Flipped before requestInitialItems so any later change to query goes through
        // clearAndRequest.
        firstViewAttached = true
        requestInitialItems()
    }

    override fun onDestroy() {
        unregisterEventBus()
        searchResourceInteractor.dispose()
        // Reading paginationHolder here builds it if it was never used, so the page-loader choice
        // for type also runs on destroy.
        paginationHolder.resetRequestMore()
        super.onDestroy()
    }

    private fun updateSwipeToRefresh() {
        // An empty query disables pull-to-refresh; any non-empty query, even a single space,
        // enables it.
        if (query.length == 0) {
            viewState.disableSwipeToRefresh()
        } else {
            viewState.enableSwipeToRefresh()
        }
    }


    /**
     * Paging goes through the holder, which owns the interactor as its loader, rather than through
     * requestPage.
     */
    override fun requestMoreItems() {
        paginationHolder.requestMore()
    }

    // Pages are requested through paginationHolder
    override fun requestPage() {

    }

    /**
     * Query-change path: the list is emptied and progress is shown before the holder clears and
     * requests again.
     */
    override fun clearAndRequest() {
        viewState.setItems(emptyList(), 0)
        viewState.showProgress()
        paginationHolder.clearAndRequest()
    }

    /**
     * Pull-to-refresh path: hides results and resets scroll instead of showing progress, then
     * restarts the holder the same way.
     */
    override fun clearAndRequestWhenSwipe() {
        viewState.hideResults()
        viewState.resetSearchListScroll()
        paginationHolder.clearAndRequest()
    }

    fun onItemClick(item: SearchItemWrapper) {
        // Only TYPE_RESOURCE items are clickable; any other type is logged and ignored.
        if (item.type != SearchItemWrapper.TYPE_RESOURCE) {
            FdLog.w(TAG, "This type of item (" + item.type + ") does not support click")
            return
        }
        // A TYPE_RESOURCE item without a resource throws rather than failing silently.
        val resource = item.resource ?: throw IllegalStateException("No resource")
        val resourceType = resource.type
        // Only resource type 0 opens the player; any other value is logged as an error and nothing
        // is posted.
        if (resourceType == 0) {
            eventBus.post(OpenFlatPlayerEvent(resource))
        } else {
            FdLog.e(TAG, "Unexpected resource type $resourceType")
        }
    }

    private fun requestInitialItems() {
        // Progress is shown only when the holder holds no items, so returning with cached items
        // does not flash the spinner.
        if (paginationHolder.isEmpty()) {
            viewState.showProgress()
        }
        paginationHolder.updateLocalOrRequestIfEmpty()
    }

    private fun createPaginationHolder(): PaginationItemsHolder<SearchItemWrapper> {
        return PaginationItemsHolder(createPageLoader(), object : PaginationItemsHolder.PaginationItemsHolderListener<SearchItemWrapper> {
            override fun onLoading() {
                viewState.showProgress()
            }

            override fun onLoaded(items: List<SearchItemWrapper>, total: Int) {
                viewState.hideProgress()
                // An empty query that yields no items shows the keyword prompt; a non-empty query
                // with zero items still goes to setItems with the given total.
                if (query.length == 0 && items.isEmpty()) {
                    viewState.showEmptyKeyword()
                } else {
                    viewState.setItems(items, total)
                }
            }

            // Every failure ends in the internal-error state; the exception itself is neither
            // logged nor inspected.
            override fun onFailed(e: Exception) {
                viewState.hideProgress()
                viewState.showInternalError()
            }
        })
    }

    private fun createPageLoader(): PaginationItemsHolder.IPageLoader<SearchItemWrapper> {
        // The interactor itself is the loader, so query, meta tags and paging all live in one
        // object.
        when (type) {
            SearchFragmentAdapter.TAB_INDEX_360 -> return searchResourceInteractor
        }
        throw IllegalArgumentException("No such tab $type")
    }

    /**
     * Registers only once; an EventBusException during registration is caught and nothing else
     * happens.
     */
    private fun registerEventBus() {
        try {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this)
            }
        } catch (e: EventBusException) {
        }
    }

    /**
     * Unregisters only if registered; a failure is logged at debug level and onDestroy continues.
     */
    private fun unregisterEventBus() {
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this)
            }
        } catch (e: EventBusException) {
            FdLog.d(this::class.java.simpleName + " is not unregistered from EventBus")
        }
    }

    companion object {

        /**
         * Log tag for the warnings and errors written by onItemClick.
         */
        const val TAG = "SearchResultListPresenter"
    }
}
