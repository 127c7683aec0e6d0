/*
 * Presents a paged, selectable list of public decks for one category and mirrors the user's deck
 * selection onto it. Pages come from DeckListsInteractor: onStart subscribes and requests page 1
 * when nothing is loaded yet. Later pages come from requestMoreItems, and every delivered page is
 * appended and pushed to the view together with the server total. Two counters, currentPage and
 * lastLoadedPage, gate paging so that only one request is in flight at a time. Loaded decks, both
 * counters, total and category survive a state save and restore, and choosing another category
 * clears everything and starts again from page 1.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.flat.events.CategoryChangedEvent
import com.bravebex.flat.interactors.DeckListsInteractor
import com.bravebex.flat.interactors.data.ErrorResponse
import com.bravebex.flat.interactors.data.Response
import com.bravebex.flat.interactors.data.SuccessPagedListResponse
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.views.AllPublicDecksView
import com.bravebex.networking.services.models.DeckModel
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import javax.inject.Inject

class AllPublicDecksPresenter @Inject constructor(private val interactor: DeckListsInteractor) :
    SelectableSourcesContentPresenter<AllPublicDecksView>() {
    /**
     * currentPage is the page requested or about to be requested, and lastLoadedPage is the last
     * page actually delivered; they are equal exactly when no request is outstanding.
     */
    private var currentPage = 1
    private var lastLoadedPage = 0
    private var pageSize = 20
    /**
     * A total of -1 means no page has arrived yet, and clearAndRequest sets it back to -1.
     */
    private var total = -1
    private var decks: ArrayList<SelectableDeckModel> = ArrayList()
    var category = "all"

    init {
        interactor.cacheResponseDelay = 400L
    }

    override fun onStart() {
        super.onStart()
        // A success appends the items and only then records the page, which reopens paging; an
        // error rolls currentPage back so the same page can be asked for again.
        interactor.subscribe { response: Response<DeckModel> ->
            if (response is SuccessPagedListResponse) {
                appendDecks(response.items, response.total)
                lastLoadedPage = response.page
            } else if (response is ErrorResponse) {
                view?.showError()
                currentPage = lastLoadedPage
            }
        }

        view?.scrollToCategory(category, smoothScroll = false)

        // An empty list, for example on first start, loads page 1 from scratch; otherwise the kept
        // decks are re-marked against the current selection and shown again.
        if (decks.isEmpty()) {
            currentPage = 1
            lastLoadedPage = 0
            requestCurrentPage()
        } else {
            refreshDecks()
        }
    }

    override fun onStop() {
        // Unsubscribing drops any reply still pending, so currentPage is rolled back here;
        // otherwise the counters would stay unequal and requestMoreItems would stop working.
        currentPage = lastLoadedPage
        interactor.unsubscribe()
        super.onStop()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        decks = savedInstanceState.getParcelableArrayList("all_decks")
        currentPage = savedInstanceState.getInt("currentPage", 1)
        lastLoadedPage = savedInstanceState.getInt("lastLoadedPage", 0)
        total = savedInstanceState.getInt("total", -1)
        category = savedInstanceState.getString("category", "")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("all_decks", decks)
        // lastLoadedPage is stored under "currentPage" as well, so a restored presenter starts
        // with equal counters and does not wait on a request that no longer exists.
        outState.putInt("currentPage", lastLoadedPage)
        outState.putInt("lastLoadedPage", lastLoadedPage)
        outState.putInt("total", total)
        outState.putString("category", category)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Announces the final category with enableSmoothSnapping = false.
        postSticky(CategoryChangedEvent(handlerTag, category, enableSmoothSnapping = false))
        interactor.dispose()
        super.onDestroy()
    }

    override fun updateSources() {
        updateSelection()
    }

    /**
     * Resets paging to page 1 with a fresh empty list and requests it at once.
     */
    fun clearAndRequest() {
        currentPage = 1
        lastLoadedPage = 0
        pageSize = 20
        total = -1
        decks = ArrayList()
        requestCurrentPage()
    }

    fun onCheckBoxDeckClick(selectedDeck: SelectableDeckModel) {
        if (!selectedDeck.selected) {
            if (!addDeck(selectedDeck.deckInfo)) {
                view?.showLimitError()
            }
        } else {
            removeDeck(selectedDeck.deckInfo)
        }
        updateSelection()
    }

    fun onCategoryChosen(category: String) {
        // This also runs for the same category when nothing is loaded. The view gets the new empty
        // list with total 0 while the first page loads.
        if (this.category != category || decks.isEmpty()) {
            this.category = category
            clearAndRequest()
            view?.setPublicDecks(decks, 0)
            view?.showProgress()
        }
    }

    fun requestMoreItems() {
        // For example, with both counters at 2 the first call asks for page 3; repeated scroll
        // calls then see 3 against 2 and do nothing until page 3 arrives.
        if (currentPage == lastLoadedPage) {
            currentPage = lastLoadedPage + 1
            requestCurrentPage()
        }
    }

    fun onCategoriesTouch() {
        interactor.invalidate()
    }

    fun onSearchClick() {
        view?.showSearchFragment()
    }

    fun onEventMainThread(event: CategoryChangedEvent) {
        // Only events addressed to this presenter's host are handled; here the scroll is animated,
        // unlike the jump done in onStart.
        if (event.fragmentTag == hostTag) {
            onCategoryChosen(event.categoryName)
            view?.scrollToCategory(category, smoothScroll = true)
        }
    }

    private fun requestCurrentPage() {
        view?.showProgress()
        interactor.invalidate()
        interactor.requestByCategory(category, currentPage, pageSize)
    }

    private fun appendDecks(list: List<DeckModel>, total: Int) {
        // total is stored before refreshDecks so the view receives the new count along with the
        // grown list.
        this.total = total

        synchronized(decks) {
            for (deck in list) {
                decks.add(SelectableDeckModel(deck))
            }
        }

        refreshDecks()
    }

    /**
     * Unlike refreshDecks, this notifies the view only for rows whose selected flag actually
     * changed.
     */
    private fun updateSelection() {
        for (i in decks.indices) {
            val deckModel = decks[i]
            val lastSelection = deckModel.selected
            deckModel.selected = hasDeck(deckModel.deckInfo)
            if (lastSelection != deckModel.selected) {
                view?.updateDeck(i)
            }
        }
    }

    private fun refreshDecks() {
        synchronized(decks) {
            for (item in decks) {
                item.selected = hasDeck(item.deckInfo)
            }
            view?.setPublicDecks(decks, total)
        }
    }

    class ConstructorProvider(injector: Injector) : AbstractInjectingProvider(injector) {
        override fun getWithInjector(injector: Injector): AllPublicDecksPresenter {
            // The presenter is built with the interactor from the injector, and its members are
            // injected after construction.
            val mvpPresenter = AllPublicDecksPresenter(injector.getInstance(KeyRegistry.key129) as DeckListsInteractor)

            injector.injectMembers(mvpPresenter)

            return mvpPresenter
        }
    }

    companion object {

        private val TAG = "AllPublicDecksPresenter"
    }
}
