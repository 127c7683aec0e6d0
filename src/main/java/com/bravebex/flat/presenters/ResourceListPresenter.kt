/*
 * Runs a paged resource list for one deck. It tracks the page requested against the page last
 * loaded, keeps both counters across saved state, and turns user actions into navigation, bookmark
 * tagging, reporting and layout changes. Subclasses do the real fetching by overriding
 * requestItems, clear and resetDeckRequests. Assigning deckUi triggers resetDeckRequests. onStart
 * then does one of three things: restarts loading, redraws cached items with refreshed social
 * info, or finishes an unfinished page. Events that carry a fragment tag are acted on only when
 * the tag equals this presenter's hostTag.
 */
package com.bravebex.flat.presenters

import android.os.Bundle

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.flat.events.OpenFlatPlayerEvent
import com.bravebex.flat.events.ResourceRemoveClickEvent
import com.bravebex.flat.events.ResourceSaveClickEvent
import com.bravebex.flat.events.ResourceSaveResultEvent
import com.bravebex.flat.events.ResourceShareMessageChangeEvent
import com.bravebex.flat.events.ResourceShareRelocationEvent
import com.bravebex.flat.events.tutorial.FragmentTypeEvent
import com.bravebex.flat.events.tutorial.FragmentVisibilityChangedEvent
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.models.DeckUiModel
import com.bravebex.flat.views.ResourceListView
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.data.SocialResources
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.pulse.services.events.pulse.EditDeckRequestEvent

import org.jetbrains.anko.bundleOf

import ru.terrakok.cicerone.Router

/**
 * Generic over the view type so subclasses can use a narrower ResourceListView while keeping the
 * shared paging and action handling.
 */
abstract class ResourceListPresenter<T : ResourceListView> constructor(
    private val router: Router,
    private val browserTabsInteractor: BrowserTabsInteractor,
    private val actionTracker: IActionTracker,
    private val myDecksInteractor: MyDecksInteractor,
    private val profileInteractor: ProfileInteractor,
    private val resourcesV2Interactor: ResourcesV2Interactor,
    private val resourcesInteractor: ResourcesInteractor
) : BaseMvpPresenter<T>() {

    companion object {
        const val TAG = "ResourceListPresenter"
        const val CONNECTION_LIMIT = 12
        /**
         * Comma-separated field names; dotted entries such as lastComment.user name nested fields.
         */
        const val DEFAULT_REQUESTED_FIELDS =
            "icon,title,duration,metaTags,viewCount,commentCount,reactionCount,count," +
                    "created_ts,totalConnectionCount,comments,details,eventsPerPage," +
                    "myReaction,isBookmarkedByMe,ownerFacebookId,type,url,author," +
                    "pubDate,description,notSafe,lastComment.user,lastComment.payload." +
                    "message,lastComment.payload.emoji,connections.username," +
                    "connections.firstName,connections.lastName,source"
    }

    /**
     * The setter calls resetDeckRequests after storing the new value, so the override already sees
     * the new deck.
     */
    var deckUi: DeckUiModel? = null
        set(value) {
            field = value
            resetDeckRequests()
        }

    /**
     * The page currently requested. It is set to 1 in init and by clear, so counting starts at 1.
     */
    var pageIndex = 0

    /**
     * The last page that finished loading. It equals pageIndex only when no request is
     * outstanding.
     */
    var lastLoadedIndex = 0

    protected val items: List<ResourceModel>
        get() = deckUi?.items ?: emptyList()

    /**
     * Example: pageIndex 3 and lastLoadedIndex 2 means page 3 is still in flight.
     */
    private val isCurrentPageLoaded: Boolean
        get() = pageIndex == lastLoadedIndex

    init {
        pageIndex = 1
        hasStickyEvents = true
    }

    override fun onStart() {
        super.onStart()

        // Without a deck nothing is loaded; only the host tag and connection limit are pushed to
        // the view.
        deckUi?.run {
            view?.setRecyclerLayoutType(deck.layout)
            if (items.isEmpty()) {
                clearAndRequest()
            } else {
                resourcesV2Interactor.updateSocialInfoLocal(items) {
                    view?.setResources(items, total)
                }
                // A page was pending when the view went away. With several sources the paging is
                // restarted from page 1 rather than resumed.
                if (!isCurrentPageLoaded) {
                    if (deck.sources.size > 1) {
                        clearAndRequest()
                    } else {
                        requestItems()
                    }
                }
            }
        }
        view?.setHostTag(hostTag)
        view?.setConnectionLimit(CONNECTION_LIMIT)
    }

    /**
     * These keys must match the ones read back in onViewStateRestored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("currentPage", pageIndex)
        outState.putInt("lastLoadedPage", lastLoadedIndex)

        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        // The defaults 1 and 0 are the same values clear sets, so a missing entry means the first
        // page is still pending.
        pageIndex = savedInstanceState.getInt("currentPage", 1)
        lastLoadedIndex = savedInstanceState.getInt("lastLoadedPage", 0)
    }

    protected open fun resetDeckRequests() {

    }

    /**
     * The base version only shows progress, and only when the list is empty and
     * withProgressBarOnEmpty is true. Overrides do the actual loading.
     */
    protected open fun requestItems(
        bypassCache: Boolean = false,
        withProgressBarOnEmpty: Boolean = true
    ) {
        if (items.isEmpty() && withProgressBarOnEmpty) {
            view?.showProgress()
        }
    }

    /**
     * Resets the counters to the first-page-pending state and empties the deck's lists.
     */
    protected open fun clear() {
        pageIndex = 1
        lastLoadedIndex = 0

        deckUi?.clearLists()
    }

    fun clearAndRequest() {
        clear()
        // The emptied list is pushed to the view before the new request so old rows disappear
        // right away.
        view?.setResources(items, deckUi?.total ?: 0)
        requestItems()
    }

    fun requestMoreItems() {
        // Starts the next page only when the current one has finished, so repeated scroll
        // callbacks can't request twice. Example: lastLoadedIndex 2 gives pageIndex 3.
        if (isCurrentPageLoaded) {
            pageIndex = lastLoadedIndex + 1
            requestItems()
        }
    }

    fun lastLayoutType(type: String) {
        deckUi?.run {
            // The edit event is posted only on a real change, which avoids redundant deck updates.
            if (deck.layout != type) {
                deck.layout = type
                post(EditDeckRequestEvent(0, deck))
            }
        }
    }

    fun setListLayoutType(type: String) {
        actionTracker.logAction(
            "deck_screen_view_mode_changed", bundleOf(
                "mode" to type
            )
        )
        view?.setRecyclerLayoutType(type)
        deckUi?.run {
            deck.layout = type
            // The layout is stored locally here. lastLayoutType instead posts an edit request.
            myDecksInteractor.saveDeckToStorage(deck)
        }
        // Only the "list" mode posts the visibility event for the resource list fragment.
        if (type == "list") {
            post(
                FragmentVisibilityChangedEvent(
                    FragmentTypeEvent.RESOURCE_LIST_FRAGMENT, true
                )
            )
        }
    }

    fun onPrivateSavesClick() {
        view?.showPrivateSaves()
    }

    fun onReportClick(item: ResourceModel) {
        // The report request is sent only when the fetched scopes allow reporting; otherwise the
        // view shows the restriction.
        profileInteractor.requestSecurityScopes {
            if (it.canReport) {
                post(
                    SocialRequestEvent(
                        SocialRequestEvent.REQUEST_REPORT_RESOURCE,
                        bundleOf(
                            "resourceid" to item.schemeId
                        )
                    )
                )
                view?.showReportToast(item)
            } else {
                view?.showReportRestriction()
            }
        }
    }

    fun onSaveClick(item: ResourceModel) {
        saveBookmark(item.schemeId)
    }

    fun onRemoveClick(item: ResourceModel) {
        removeBookmark(item.schemeId)
    }

    fun onResourceClicked(item: ResourceModel) {
        // Type 0 opens the player, type 1 opens the URL in the browser, and any other type is
        // ignored.
        when (item.type) {
            0 -> {
                post(OpenFlatPlayerEvent(item))
            }
            1 -> openBrowser(item.url)
        }
    }

    fun onProviderClicked(item: ResourceModel) {
        when (item.type) {
            0 -> {
                // For type 0 the provider page URL is built from the scheme id with an empty
                // second argument.
                openBrowser(SocialResources.getProviderUrl(item.schemeId, ""))
            }
            1 -> openBrowser(item.url)
        }
    }

    fun onRefreshContainerPulled() {
        clear()
        // Passes bypassCache as true so a pull-to-refresh doesn't get cached results.
        requestItems(true)
    }

    fun onEvent(event: ResourceSaveClickEvent) {
        // Several list fragments may receive the same event; the host tag check limits the work to
        // the one that sent it.
        if (event.fragmentTag == hostTag) {
            saveBookmark(event.item.schemeId)
        }
    }

    fun onEvent(event: ResourceRemoveClickEvent) {
        if (event.fragmentTag == hostTag) {
            removeBookmark(event.item.schemeId)
        }
    }

    fun onEvent(event: ResourceShareRelocationEvent) {
        if (event.fragmentTag == hostTag) {
            view?.relocationToShareFragment(event.item)
        }
    }

    fun onEvent(event: ResourceSaveResultEvent) {
        if (event.fragmentTag == hostTag) {
            if (event.isSuccess) {
                view?.showBookmarkSaved()
            } else {
                view?.showBookmarkFailed()
            }
        }
    }

    fun onEvent(event: ResourceShareMessageChangeEvent) {
        if (event.fragmentTag == hostTag) {
            view?.updateShareMessage(event.message, event.index)
        }
    }

    /**
     * Both outcomes are shown in the view. removeBookmark only logs, so the view gets no result
     * from it.
     */
    private fun saveBookmark(resourceId: String) {
        resourcesInteractor.postResourceTag(resourceId, "save")
            .subscribe(
                {
                    FdLog.d(TAG, "Tag `save` is successfully updated")
                    view?.showBookmarkSaved()
                },
                {
                    FdLog.e(TAG, "Error when onSaveClick: ${it.message}")
                    view?.showBookmarkFailed()
                }
            )
    }

    fun removeBookmark(resourceId: String) {
        resourcesInteractor.deleteResourceTag(resourceId, "save")
            .subscribe(
                {
                    FdLog.d(TAG, "Tag `save` is successfully deleted")
                },
                {
                    FdLog.e(TAG, "Error when onRemoveClick: ${it.message}")
                }
            )
    }


    private fun openBrowser(url: String) {
        // Opens the social browser screen through the router with arguments built from the URL.
        router.navigateTo("SOCIAL_BROWSER", SocialUrlViewerFragment.createArguments(url))
    }
}
