/*
 * Drives a paged list of user events: it subscribes to a stream of stored events from the
 * interactor, triggers network loads by offset, and handles follow, unfollow, resource opening and
 * navigation. On first attach it registers on the event bus and sets a resource listener; on every
 * view attach it shows loading and reloads from offset 0 with the database cleared. Paging state
 * is shared: the observed stream sets pageIndex, and loadMoreEvents turns it into the next skip
 * offset. onDestroy unregisters from the bus and disposes the resource interactor.
 */
package com.bravebex.evry.presentation.events

import android.annotation.SuppressLint
import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.TypeConverters
import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventWithResourceData
import com.bravebex.evry.model.data.remote.data.v4.ResourceData
import com.bravebex.evry.model.data.remote.data.v4.UserEventCommentData
import com.bravebex.evry.model.data.remote.data.v4.UserEventFollowerData
import com.bravebex.evry.model.interactors.UserEventsInteractor
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.evry.presentation.events.adapter.FollowerEventItemView
import com.bravebex.flat.events.OpenFlatPlayerEvent
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.listeners.IResource
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.registerStickySafe
import com.bravebex.infrastructure.unregisterSafe
import com.bravebex.networking.pulse.services.data.ResourceModel
import javax.inject.Inject
import ru.terrakok.cicerone.Router

@InjectViewState
class UserEventsPresenter @Inject constructor(
    private val router: Router,
    private val eventBus: IEventBus,
    private val userEventsInteractor: UserEventsInteractor,
    private val userInteractor: UserInteractor,
    private val resourcesInteractor: ResourcesV2Interactor,
    errorHandler: ErrorHandler
) : BaseMoxyPresenter<UserEventsView>(errorHandler) {
    /**
     * Never incremented here; it is taken from each emission of observeUserEvents, so the next
     * offset follows what was actually stored.
     */
    private var pageIndex = 0
    /**
     * Guards against overlapping loads. loadEvents sets it, and both the load's termination and
     * each stream emission clear it.
     */
    var isLoading = false
    /**
     * Holds the boolean that the last loadUserEvents call completed with; once false,
     * loadMoreEvents does nothing until clearAndLoadEvents resets it.
     */
    private var hasMoreEvents = true

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        eventBus.registerStickySafe(this)

        resourcesInteractor.initialize()
        resourcesInteractor.resourceListener = object : IResource {
            override fun onLoad(item: ResourceModel) {
                viewState.hideLoading()
                // Only items whose type is 0 post an OpenFlatPlayerEvent; any other type only
                // hides the loading indicator.
                if (item.type == 0) {
                    eventBus.post(OpenFlatPlayerEvent(item))
                }
            }

            override fun onFail() {
                viewState.hideLoading()
                viewState.showNoConnectionError()
                FdLog.e("Failed to load resource")
            }
        }

        // Items are rendered only from this stream, not from loadEvents, which only reports
        // whether more pages exist.
        userEventsInteractor.observeUserEvents(PAGE_SIZE).compositeSubscribe({
            pageIndex = it.pageIndex
            isLoading = false
            viewState.hideLoading()
            viewState.showItems(it.events)
        })
    }

    override fun attachView(view: UserEventsView?) {
        super.attachView(view)
        viewState.showLoading()
        loadInitialEvents()
    }

    override fun onDestroy() {
        eventBus.unregisterSafe(this)

        resourcesInteractor.dispose()

        super.onDestroy()
    }

    /**
     * Skip offset for the next page, e.g. pageIndex 2 gives 2 * 50 = 100.
     */
    private val listOffset: Int
        get() = pageIndex * PAGE_SIZE

    private fun loadInitialEvents() {
        loadEvents(0, true)
    }

    /**
     * Resetting hasMoreEvents lets paging resume after a previous load reached the end of the
     * list.
     */
    fun clearAndLoadEvents() {
        pageIndex = 0
        hasMoreEvents = true
        viewState.showLoading()
        loadEvents(0, true)
    }

    private fun loadEvents(offset: Int, isInitial: Boolean) {
        isLoading = true
        viewState.showLoading()
        userEventsInteractor
                .loadUserEvents(skip = offset, clearDb = isInitial)
                .doAfterTerminate {
                    viewState.hideLoading()
                    isLoading = false
                }.compositeSubscribe(
            {
                hasMoreEvents = it
                viewState.showHasMore(hasMoreEvents)
                viewState.hideLoading()
                viewState.stopLoadingWithoutChanges()
            },
            object : OnErrorConsumer() {
                override fun onNoConnectionError() {
                    viewState.showNoConnectionError()
                }
            }
        )
    }

    fun loadMoreEvents() {
        // Prevents duplicate requests during scrolling and stops paging after a load reports no
        // more events.
        if (!isLoading && hasMoreEvents) {
            viewState.showLoading()
            loadEvents(listOffset, false)
        }
    }

    fun onFollowClicked(item: UserEvent, followerView: FollowerEventItemView) {
        followerView.showProgress()
        // The cast throws if the event data is not follower data, so callers must pass follower
        // events only.
        val content = (item.data as UserEventFollowerData)

        val userName = content.userTarget.displayName

        userInteractor.followUser(TypeConverters.convert(content.userTarget))
            .doOnError { followerView.showFollow() }.compositeSubscribe({
            followerView.showFollowing()
            viewState.showFollowingSuccessMessage(userName)
        }, object : OnErrorConsumer() {
            override fun onNoConnectionError() {
                viewState.showError(R.string.flat_events_following_error)
            }
        })
    }

    fun onFollowingClicked(item: UserEvent, followerView: FollowerEventItemView) {
        followerView.showProgress()
        val content = (item.data as UserEventFollowerData)
        val userId = content.userTarget.id
        val userName = content.userTarget.displayName

        userInteractor.unfollowUser(userId)
            .doOnError { followerView.showFollowing() }.compositeSubscribe({
            followerView.showFollow()
            viewState.showUnfollowSuccessMessage(userName)
        }, object : OnErrorConsumer() {
            override fun onNoConnectionError() {
                viewState.showError(R.string.flat_bad_connection_message)
            }
        })
    }

    fun openSocialBrowser(item: UserEvent) {
        val resourceData = item.data as BaseUserEventWithResourceData

        val targetUrl = resourceData.resource?.data?.url ?: ""
        // Comment events also pass the resource id and the parent comment id; if the resource id
        // is null, no navigation happens.
        if (item.data is UserEventCommentData) {
            resourceData.resource?.id?.let {
                router.navigateTo(
                    "SOCIAL_BROWSER", SocialUrlViewerFragment.createArguments(
                        targetUrl,
                        it,
                        item.data.comment.parentId
                    )
                )
            }
        } else {
            // Other resource events open the browser with only the URL, which falls back to an
            // empty string when absent.
            router.navigateTo(
                "SOCIAL_BROWSER",
                SocialUrlViewerFragment.createArguments(targetUrl)
            )
        }
    }

    fun openFlatPlayer(resource: ResourceData) {
        viewState.showLoading()

        // The result arrives through the resourceListener set in onFirstViewAttach, which hides
        // this loading indicator.
        resourcesInteractor.requestResource(resource.id)
    }

    fun markAllEventsAsRead() {
        userEventsInteractor.markAllUserEventsAsRead().compositeSubscribe()
    }

    fun onBack() {

    }

    fun onForward() {

    }

    fun onContextMenuClick() {
        // The menu is always shown with back, forward and refresh disabled.
        viewState.showContextMenu(
            canGoForward = false,
            canGoBack = false,
            canRefresh = false
        )
    }

    fun onNavigationButtonClicked() {
        viewState.smoothScrollToTop()
    }

    @SuppressLint("CheckResult")
    fun onItemClicked(item: UserEvent) {
        userEventsInteractor.markUserEventAsRead(item).compositeSubscribe()
    }

    companion object {
        /**
         * Used both as the stream's page size and to turn pageIndex into a skip offset.
         */
        private const val PAGE_SIZE = 50
    }
}
