/*
 * Drives a paged search list for a text query, returning either source-domain results or deck
 * results, and lets the user toggle which sources and decks are selected. onQueryChange and
 * clearAndRequest reset the paging state and call loadPage, which either subscribes to
 * sourceDomainInteractor's search stream or asks deckListsInteractor for decks by keyword; deck
 * pages come back through the listener registered in onStart. Both paths append wrapped items to
 * searchItems, push them to the view, and then bring each item's selected flag in line with the
 * parent presenter's selection. The results, paging counters and query are saved to and restored
 * from the instance-state Bundle.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import android.os.Handler

import com.bravebex.evry.model.interactors.SourceDomainInteractor
import com.bravebex.flat.adapters.SourceSearchFragmentAdapter
import com.bravebex.flat.components.SearchItemWrapper
import com.bravebex.flat.events.ShowSourceSearchTopSnackBarEvent
import com.bravebex.flat.events.sources.ShowRssSearchEvent
import com.bravebex.flat.interactors.DeckListsInteractor
import com.bravebex.flat.interactors.data.ErrorResponse
import com.bravebex.flat.interactors.data.SuccessPagedListResponse
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.views.SourceSearchResultListView
import com.bravebex.networking.services.models.DeckModel

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class SourceSearchResultListPresenter @Inject constructor(
    private val deckListsInteractor: DeckListsInteractor,
    private val sourceDomainInteractor: SourceDomainInteractor
) : SelectableSourcesContentPresenter<SourceSearchResultListView>() {
    /**
     * Holds every page loaded so far; each wrapper carries a source, a source domain or a deck.
     */
    private var searchItems: ArrayList<SearchItemWrapper> = ArrayList()
    /**
     * currentPage is the page being requested and lastLoadedIndex is the last page that arrived.
     * While they differ a request is in flight, and on failure currentPage falls back to
     * lastLoadedIndex.
     */
    private var currentPage = 1
    private var lastLoadedIndex = 1
    private var pageSize = 50
    private var total = 0
    var query = ""
    // 0 searches decks by keyword, 1 searches source domains
    var type = SourceSearchFragmentAdapter.TAB_INDEX_URLS
    private lateinit var compositeDisposable: CompositeDisposable

    init {
        deckListsInteractor.isCacheEnabled = false
    }

    override fun onStart() {
        super.onStart()
        // A fresh container is needed on each start because onStop disposes the previous one, and
        // a disposed CompositeDisposable disposes anything added to it later.
        compositeDisposable = CompositeDisposable()

        // Deck results arrive here rather than from requestByKeyword itself; this listener is
        // removed in onStop.
        deckListsInteractor.subscribe { result ->
            if (result is SuccessPagedListResponse<*>) {
                addItems(
                    result as SuccessPagedListResponse<DeckModel>,
                    {
                        SearchItemWrapper().apply {
                            deck = SelectableDeckModel(it)
                        }
                    }
                )
            } else if (result is ErrorResponse) {
                showError()
            }
        }

        // Runs after the deck listener is registered, so a request started here has a receiver.
        showCachedItems()
        getStickyEvent(ShowSourceSearchTopSnackBarEvent::class.java)?.let { stickyEvent ->
            removeStickyEvent(stickyEvent)
            // The sticky event is removed before posting, so the snack bar appears once; it is
            // shown 200 ms later.
            Handler()
                .postDelayed(
                    Runnable { view?.showTopSnackBar(stickyEvent.isError, stickyEvent.text) },
                    200
                )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        with(outState) {
            putInt("currentPage", currentPage)
            putInt("lastLoadedIndex", lastLoadedIndex)
            putInt("total", total)
            putString("query", query)
            putParcelableArrayList("searchItems", searchItems)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        with(savedInstanceState) {
            currentPage = getInt("currentPage", 1)
            // A default of 0 matches reset, meaning no page has arrived yet.
            lastLoadedIndex = getInt("lastLoadedIndex", 0)
            total = getInt("total", 0)
            query = getString("query")
            searchItems =
                getParcelableArrayList("searchItems") ?: ArrayList()
        }
    }

    override fun onStop() {
        // Any in-flight result is dropped by unsubscribing and disposing below, so the page
        // counter is rolled back and requestMoreItems can ask for that page again.
        currentPage = lastLoadedIndex
        deckListsInteractor.unsubscribe()
        compositeDisposable.dispose()

        super.onStop()
    }

    override fun onDestroy() {
        // onStop only unsubscribes; the interactor is fully disposed only here.
        deckListsInteractor.dispose()

        super.onDestroy()
    }

    override fun updateSources() {
        updateSelectionState()
    }

    /**
     * An unchanged query does nothing. An empty query clears the results and shows the empty state
     * without making a request.
     */
    fun onQueryChange(query: String) {
        if (this.query != query) {
            this.query = query
            if (query.isNotEmpty()) {
                clearAndRequest()
            } else {
                reset()
                view?.showEmpty(query)
            }
        }
    }

    fun requestMoreItems() {
        // For example, with currentPage 2 and lastLoadedIndex 2, page 3 is requested; further
        // calls are ignored until lastLoadedIndex becomes 3.
        if (currentPage == lastLoadedIndex) {
            currentPage++
            loadPage()
        }
    }

    fun onSourceClick(
        index: Int,
        sourceModel: SelectableSourceModel
    ) {
        // Toggles based on the model's own flag; updateSelectionState then rewrites the flags from
        // the parent's stored selection.
        if (!sourceModel.selected) {
            addSource(sourceModel.sourceInfo)
        } else {
            removeSource(sourceModel.sourceInfo)
        }
        updateSelectionState()
    }

    fun onDeckClick(
        index: Int,
        selectedDeckModel: SelectableDeckModel
    ) {
        // Decks are toggled by checking the parent's selection, not the model's flag.
        if (!hasDeck(selectedDeckModel.deckInfo)) {
            addDeck(selectedDeckModel.deckInfo)
        } else {
            removeDeck(selectedDeckModel.deckInfo)
        }
        updateSelectionState()
    }

    fun onWebSearchClick() {
        post(ShowRssSearchEvent())
    }

    fun onSearchScroll() {
        view?.hideKeyboard()
    }

    private fun <T> addItems(
        response: SuccessPagedListResponse<T>,
        wrapperCallback: (T) -> (SearchItemWrapper)
    ) {
        // Appends to the existing list; only reset starts a new one.
        response.items.map(wrapperCallback).toCollection(searchItems)
        view?.hideProgress()

        if (searchItems.isNotEmpty()) {
            total = response.total
            view?.setItems(searchItems, response.total, response.page == 1)
        } else {
            view?.showEmpty(query)
        }

        updateSelectionState()

        // Takes the page number from the response, whereas requestSearch uses currentPage.
        lastLoadedIndex = response.page
    }

    private fun showError() {
        view?.hideProgress()
        view?.showError()

        currentPage = lastLoadedIndex
    }

    private fun reset() {
        currentPage = 1
        lastLoadedIndex = 0
        total = 0
        searchItems = ArrayList()
    }

    fun clearAndRequest() {
        // clear cancels searches still in flight but keeps the container usable, unlike dispose.
        compositeDisposable.clear()
        reset()
        loadPage()
    }

    private fun loadPage() {
        // Any type other than these two tab constants loads nothing.
        when (type) {
            SourceSearchFragmentAdapter.TAB_INDEX_URLS -> {
                requestSearch()
            }
            SourceSearchFragmentAdapter.TAB_INDEX_DECK -> {
                // Progress is shown only for the first load, when the list is still empty.
                if (searchItems.isEmpty()) {
                    view?.showProgress()
                }
                deckListsInteractor.requestByKeyword(query, currentPage, pageSize)
            }
            else -> {
            }
        }
    }

    private fun requestSearch() {
        compositeDisposable.add(
            sourceDomainInteractor
                .searchByQuery(currentPage, query, pageSize)
                .doOnSubscribe {
                    if (searchItems.isEmpty()) {
                        view?.showProgress()
                    }
                }
                .doFinally {
                    view?.hideProgress()
                }.subscribe({
                    total = it.total
                    it.items.map {
                        SearchItemWrapper().apply {
                            // A domain with several sources stays grouped; otherwise its first
                            // source becomes a plain selectable source.
                            if (it.sources.size > 1) {
                                sourceDomain = it
                            } else {
                                source = SelectableSourceModel(it.sources[0])
                            }
                        }
                    }.toCollection(searchItems)

                    if (searchItems.isNotEmpty()) {
                        view?.setItems(searchItems, total, currentPage == 1)
                    } else {
                        view?.showEmpty(query)
                    }

                    updateSelectionState()

                    lastLoadedIndex = currentPage
                }, {
                    view?.showError()

                    currentPage = lastLoadedIndex
                })
        )
    }

    /**
     * Source items are refreshed every time, while deck items are refreshed only when their flag
     * actually changes.
     */
    private fun updateSelectionState() {
        searchItems.forEachIndexed { index, wrapper ->
            wrapper.source?.let {
                it.selected = hasSource(it.sourceInfo)
                view?.updateSearchItem(index)
            }
            wrapper.deck?.let {
                val deckSelected = hasDeck(it.deckInfo)
                if (deckSelected != it.selected) {
                    it.selected = deckSelected
                    view?.updateSearchItem(index)
                }
            }
        }
    }

    private fun showCachedItems() {
        // Items kept across a restore are redisplayed without a request; otherwise a non-empty
        // query starts a fresh search from page 1.
        if (searchItems.isNotEmpty()) {
            view?.setItems(searchItems, total, false)
        } else if (query.isNotEmpty()) {
            clearAndRequest()
        } else {
            view?.showEmpty(query)
        }
    }
}
