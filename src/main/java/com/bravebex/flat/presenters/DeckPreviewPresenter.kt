/*
 * Drives a deck preview widget. When the view becomes visible, it either loads the deck's
 * resources or replays what the DeckUiModel already holds, so setDeck must be called before that.
 * Loaded pages go through a throttler built with a 500 ms delay before they are merged into the
 * model and shown. After loading ends, crawler-source problems are reported, social info is
 * refreshed, and feed decks get their items updated. Clicks open the player, a social browser, or
 * the invite or account-linking screens, and detaching disposes the interactor and any pending
 * load.
 */
package com.bravebex.flat.presenters

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.DeckInteractor
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.flat.events.OpenFlatPlayerEvent
import com.bravebex.flat.interactors.FeedInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.models.DeckUiModel
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.flat.utils.SingleThreadThrottler
import com.bravebex.flat.views.DeckPreviewView
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.main.BaseMvpLayoutPresenter
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import io.reactivex.disposables.CompositeDisposable
import ru.terrakok.cicerone.Router
import javax.inject.Inject

class DeckPreviewPresenter @Inject constructor(
    private val router: Router,
    private val profileInteractor: ProfileInteractor,
    private val deckInteractor: DeckInteractor,
    private val actionTracker: IActionTracker,
    private val feedInteractor: FeedInteractor,
    private val resourcesInteractor: ResourcesV2Interactor
) : BaseMvpLayoutPresenter<DeckPreviewView>() {
    companion object {
        const val DELAY_UPDATE_ITEMS_MS = 500L
        const val TAG = "DeckPreviewPresenter"
    }

    /**
     * Lateinit, so setDeck must run before onVisibleToWindow or any click handler reads it, or the
     * access throws.
     */
    private lateinit var deckUi: DeckUiModel

    /**
     * Holds loaded pages until the delay passes; doOnComplete flushes it so no page is left
     * pending when updateView reads the items.
     */
    private val throttler = SingleThreadThrottler<SourceResourceList>(DELAY_UPDATE_ITEMS_MS)

    private val disposables = CompositeDisposable()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        resourcesInteractor.initialize()
    }

    override fun onVisibleToWindow() {
        super.onVisibleToWindow()

        // Subscribed on each visibility and unsubscribed when invisible or gone, so merged pages
        // reach the view only while it is shown.
        throttler.subscribe({
            deckUi.addLists(it)

            view?.setItems(deckUi.items)
            view?.showFeed()
        })

        // An idle or reload-needed deck clears the list and loads again. A loaded deck redraws the
        // cached items and refreshes social info locally. A failed deck shows only the error.
        when (deckUi.state) {
            DeckUiModel.STATE_IDLE, DeckUiModel.STATE_NEED_TO_RELOAD -> {
                view?.setItems(listOf())
                view?.showFeed()
                loadData()
            }
            DeckUiModel.STATE_LOADED -> {
                showCrawlerSourcesError()
                updateView()

                resourcesInteractor.updateSocialInfoLocal(deckUi.items) {
                    updateFeedItems()
                }
            }
            DeckUiModel.STATE_FAILED -> {
                showCrawlerSourcesError()
                view?.showError()
            }
        }
    }

    fun reloadDeck() {
        loadData()
    }

    private fun updateView() {
        if (deckUi.items.isEmpty()) {
            if (deckUi.deck.isFeedDeck()) {
                view?.showEmptyFeed()
            } else {
                view?.showEmpty()
            }
        } else {
            view?.showFeed()
            view?.setItems(deckUi.items)
        }
    }

    override fun onInvisibleToWindow() {
        throttler.unsubscribe()

        super.onInvisibleToWindow()
    }

    override fun onGoneToWindow() {
        throttler.unsubscribe()

        super.onGoneToWindow()
    }

    override fun onDetachedFromWindow() {
        // Pairs with initialize in onAttachedToWindow; clearing the disposables stops an in-flight
        // load from touching the view after detach.
        resourcesInteractor.dispose()
        disposables.clear()

        super.onDetachedFromWindow()
    }

    fun setDeck(deckUi: DeckUiModel) {
        this.deckUi = deckUi

        view?.initDeck(deckUi)
    }

    fun onDeckItemClick(item: ResourceModel) {
        when (item.type) {
            // Type 0 opens the player through the event bus and type 1 opens the social browser;
            // any other type is ignored.
            0 -> {
                eventBus.post(OpenFlatPlayerEvent(item))
            }
            1 -> {
                openSocialBrowser(item)
            }
        }
    }

    fun onSeeMoreClick() {
        actionTracker.logAction("home_screen_view_more_pressed")

        view?.showDeckFragment(deckUi)
    }

    fun onInviteFriendClick() {
        actionTracker.logAction("home_screen_invite_pressed")

        // The follow scope decides whether inviting is possible now or accounts must be linked
        // first.
        profileInteractor.requestSecurityScopes({ scopes ->
            if (scopes.canFollow) {
                view?.showInviteFriendFragment()
            } else {
                view?.showLinkingAccountsDialog()
            }
        })
    }

    fun onDeckScrolled20Percent() {
        actionTracker.logAction("home_screen_deck_scrolled")
    }

    private fun showCrawlerSourcesError() {
        val sources = deckUi.deck.sources.values.toList()
        val failedSources = mutableListOf<CrawlerSourceModel>()

        // Once any crawler source has a crawling problem, every crawler source is passed, not just
        // the failing ones. For example, with two crawler sources and one failing, both are
        // listed; with none failing, an empty list is sent.
        val hasFailedSources = sources.any { source ->
            source is CrawlerSourceModel && source.hasCrawlingProblem
        }

        if (hasFailedSources) {
            failedSources.addAll(sources.filterIsInstance<CrawlerSourceModel>())
        }

        view?.showCrawlerSourcesError(failedSources)
    }

    private fun updateFeedItems() {
        if (deckUi.deck.isFeedDeck()) {
            deckUi.lists.forEach { list ->
                val items = list.items.toMutableList()

                // Works on a copy, so the list is replaced only when some index changed. The sort
                // cache is then reset so deckUi.items reflects the new contents.
                feedInteractor.updateFeedItems(items) { updatedIndices ->
                    if (updatedIndices.isNotEmpty()) {
                        list.replaceItems(items)
                        deckUi.resetSortedResources()

                        view?.setItems(deckUi.items)
                    }
                }
            }
        }
    }

    private fun loadData() {
        // Local to each call, so a reload starts counting from zero.
        var failedSources = 0
        disposables.add(deckInteractor.loadDeckResources(deckUi.deck)
            .doOnSubscribe {
                view?.showProgress()
            }
            .doAfterTerminate {
                showCrawlerSourcesError()
                resourcesInteractor.updateSocialInfoLocal(deckUi.items) {
                    updateFeedItems()
                }
                view?.hideProgress()
            }
            .doOnNext {
                // With three sources, the third failed emission throws, which routes to the error
                // handler and marks the deck failed.
                if (it.failed) {
                    failedSources++
                }

                // Fails the stream once every source of the deck has failed
                if (failedSources == deckUi.deck.sources.size) {
                    throw IllegalStateException("No sources successfully loaded!")
                }
            }
            .doOnComplete {
                deckUi.state = DeckUiModel.STATE_LOADED
                throttler.flush()
                updateView()
            }
            .subscribe({
                // Only the first page sets the state. An empty first page marks the deck failed,
                // but later pages still arrive, and completion sets it to loaded.
                if (it.page == 1) {
                    if (it.items.isEmpty()) {
                        deckUi.state = DeckUiModel.STATE_FAILED
                    } else {
                        deckUi.state = DeckUiModel.STATE_LOADED
                    }
                }

                // Social info is refreshed only for non-Bravebex sources
                if (it.source !is BravebexSourceModel) {
                    // No follow-up work is needed here, so the callback is left empty.
                    resourcesInteractor.updateSocialInfoLocalAndRemote(it.items) {}
                }

                throttler.put(it)
            }, {
                // Reached both on a real load error and on the all-sources-failed exception thrown
                // above.
                deckUi.state = DeckUiModel.STATE_FAILED
                view?.showError()

                FdLog.e(TAG, "Deck's resources loading is failed", it)
            }))
    }

    private fun openSocialBrowser(model: ResourceModel) {
        router.navigateTo(
            "SOCIAL_BROWSER",
            SocialUrlViewerFragment.createArguments(model.url)
        )
    }
}
