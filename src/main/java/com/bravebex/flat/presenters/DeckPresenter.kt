/*
 * Presents the resources of a single deck, which DeckInteractor loads one source list at a time.
 * Partial lists go through a SingleThreadThrottler in batches before they are added to deckUi and
 * pushed to the view, and completion or error then settles the progress, empty and error states.
 * Both subscriptions exist only between onStart and onStop, while the interactor lives from
 * onCreate to onDestroy. pageIndex and lastLoadedIndex track paging, so a failed page can be
 * rolled back. Crawler sources in the deck drive a problem alert, the context menu option and the
 * crawler sources list.
 */
package com.bravebex.flat.presenters

import android.content.Context
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.evry.presentation.base.OnBackPressedListener
import com.bravebex.flat.interactors.DeckInteractor
import com.bravebex.flat.interactors.FeedInteractor
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.flat.utils.SingleThreadThrottler
import com.bravebex.flat.views.DeckView
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import javax.inject.Inject
import ru.terrakok.cicerone.Router

class DeckPresenter : ResourceListPresenter<DeckView>, OnBackPressedListener {
    private val router: Router
    private val feedInteractor: FeedInteractor
    private val resourcesV2Interactor: ResourcesV2Interactor
    private val deckInteractor: DeckInteractor
    /**
     * Rebuilt by updateCrawlingAlert; onShowCrawlerSources and onContextMenuClick read it.
     */
    private val crawlerSources: ArrayList<CrawlerSourceModel>
    private val sourceListThrottler: SingleThreadThrottler<SourceResourceList>

    @Inject
    constructor(
        router: Router,
        browserTabsInteractor: BrowserTabsInteractor,
        myDecksInteractor: MyDecksInteractor,
        profileInteractor: ProfileInteractor,
        actionTracker: IActionTracker,
        resourcesInteractor: ResourcesInteractor,
        feedInteractor: FeedInteractor,
        resourcesV2Interactor: ResourcesV2Interactor,
        deckInteractor: DeckInteractor
    ) : super(
        router,
        browserTabsInteractor,
        actionTracker,
        myDecksInteractor,
        profileInteractor,
        resourcesV2Interactor,
        resourcesInteractor
    ) {
        crawlerSources = ArrayList<CrawlerSourceModel>()
        sourceListThrottler = SingleThreadThrottler(500)
        this.router = router
        this.feedInteractor = feedInteractor
        this.resourcesV2Interactor = resourcesV2Interactor
        this.deckInteractor = deckInteractor
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)
        deckInteractor.initialize()
    }

    public override fun onStart() {
        super.onStart()
        // Each batch is appended to deckUi and the full list is re-sent to the view. Progress
        // stays visible while the inherited items list is still empty.
        sourceListThrottler.subscribe { lists ->
            deckUi?.let {
                it.addLists(lists)
                view?.setResources(it.items, it.total)
                view?.hideContainerRefreshProgress()
                if (items.isEmpty()) {
                    view?.showProgress()
                } else {
                    view?.hideProgress()
                }
            }
        }
        deckInteractor.subscribe(object : DeckInteractor.DeckLoadingListener {
            override fun onPartiallyLoaded(list: SourceResourceList) {
                // Social info is refreshed only for non-Bravebex sources. Only the indices it
                // reports as changed are redrawn.
                if (list.source !is BravebexSourceModel) {
                    resourcesV2Interactor.updateSocialInfoLocalAndRemote(list.items) { indices ->
                        indices.forEach { view?.notifyItemChanged(it) }
                    }
                }
                // Every partial list reaches the throttler, whether or not a social update was
                // started for it.
                sourceListThrottler.put(list)
            }

            override fun onCompletelyLoaded() {
                sourceListThrottler.flush()
                view?.hideContainerRefreshProgress()
                // The page comes from deckUi, or 1 without one. lastLoadedIndex keeps it so
                // onError can roll back: if page 3 loaded and loading page 4 fails, pageIndex
                // returns to 3.
                pageIndex = deckUi?.page ?: 1
                lastLoadedIndex = pageIndex
                deckUi?.let {
                    if (it.items.isEmpty()) {
                        view?.showEmpty()
                    } else {
                        view?.hideProgress()
                    }
                }
                updateCrawlingAlert()
            }

            override fun onError() {
                view?.hideContainerRefreshProgress()
                view?.showError()
                // Rolls back to the last page that finished loading, so the next request retries
                // the failed page.
                pageIndex = lastLoadedIndex
                updateCrawlingAlert()
            }
        })
        // When the screen returns with items already loaded, only local social info is refreshed,
        // followed by the feed items.
        deckUi?.let {
            if (it.items.isNotEmpty()) {
                resourcesV2Interactor.updateSocialInfoLocal(it.items, { updateFeedItems() })
            }
        }
        updateCrawlingAlert()
    }

    override fun onBackPressed(): Boolean {
        router.exit()
        return true
    }

    override fun onStop() {
        // Both listeners are dropped before the superclass stops, so no further callbacks touch
        // the view after this point.
        deckInteractor.unsubscribe()
        sourceListThrottler.unsubscribe()
        super.onStop()
    }

    override fun onDestroy() {
        // Paired with initialize in onCreate.
        deckInteractor.dispose()
        super.onDestroy()
    }

    /**
     * The deck request uses the current pageIndex and is skipped when there is no deckUi.
     */
    override fun requestItems(bypassCache: Boolean, withProgressBarOnEmpty: Boolean) {
        super.requestItems(bypassCache, withProgressBarOnEmpty)
        deckUi?.let {
            deckInteractor.loadDeck(it.deck, pageIndex, bypassCache)
        }
    }

    override fun clear() {
        super.clear()
        view?.setResources(emptyList(), 0)
        // The pending deck request is reset too, so a later requestItems starts fresh.
        deckInteractor.resetRequest()
    }

    override fun resetDeckRequests() {
        super.resetDeckRequests()
        deckInteractor.resetRequest()
    }

    /**
     * Applies only to feed decks. Each source list is copied into a mutable list that the feed
     * interactor updates and reports changed indices for. Only when some index changed does the
     * copy replace the source's items, the sorted cache get reset and the view get redrawn, once
     * per changed source.
     */
    private fun updateFeedItems() {
        deckUi?.let { deck ->
            if (deck.deck.isFeedDeck()) {
                deck.lists.forEach { sourceResource ->
                    val updatedSourceList = sourceResource.items.toMutableList()
                    feedInteractor.updateFeedItems(updatedSourceList) { indices ->
                        if (indices.isNotEmpty()) {
                            sourceResource.replaceItems(updatedSourceList)
                            deck.resetSortedResources()
                            view?.setResources(deck.items, deck.total)
                        }
                    }
                }
            }
        }
    }

    fun onShowCrawlerSources() {
        if (hasCrawlerSources()) {
            view?.showCrawlerSources(crawlerSources)
        }
    }

    /**
     * Rebuilds crawlerSources from the deck's sources on each call and shows the alert when any
     * crawler source reports a crawling problem. Without deckUi, the list and the alert are left
     * as they were.
     */
    private fun updateCrawlingAlert() {
        deckUi?.let {
            crawlerSources.clear()
            val sources = it.deck.sources.values.toList()
            crawlerSources.addAll(sources.filterIsInstance<CrawlerSourceModel>())
            if (sources.any { it is CrawlerSourceModel && it.hasCrawlingProblem }) {
                view?.showAlertError()
            } else {
                view?.hideAlertError()
            }
        }
    }

    fun onBack() {
        router.exit()
    }

    fun onContextMenuClick() {
        // The second flag offers the crawler sources option only when the deck has at least one.
        view?.showContextMenu(true, hasCrawlerSources())
    }

    private fun hasCrawlerSources() = crawlerSources.isNotEmpty()
}
