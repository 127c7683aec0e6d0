/*
 * Shows the top sources and decks for one category and keeps each row's selected flag in step with
 * the selection held by the inherited presenter (hasSource, hasDeck and their add/remove calls).
 * onStart subscribes to both interactors, then either requests the first page of each or pushes
 * back lists it already holds, such as ones restored from the Bundle. Each response is wrapped in
 * selectable models, stored, flagged from the current selection and handed to the view. The
 * progress indicator hides only after both lists have arrived. Clicks change the selection and
 * then refreshSelection redraws just the rows whose flag flipped.
 */
package com.bravebex.flat.presenters

import android.os.Bundle

import com.bravebex.flat.events.CategoryChangedEvent
import com.bravebex.flat.interactors.DeckListsInteractor
import com.bravebex.flat.interactors.SourceListsInteractor
import com.bravebex.flat.interactors.data.ErrorResponse
import com.bravebex.flat.interactors.data.SuccessPagedListResponse
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.views.TopSourcesAndDecksView

import javax.inject.Inject

class TopSourcesAndDecksPresenter @Inject constructor(
        private val decksInteractor: DeckListsInteractor,
        private val sourcesInteractor: SourceListsInteractor
) : SelectableSourcesContentPresenter<TopSourcesAndDecksView>() {
    /**
     * Null means the list has not arrived yet or was dropped by clearAndRequest; each apply method
     * checks whether the other list is null to decide when to hide progress.
     */
    private var sourceModels: ArrayList<SelectableSourceModel>? = null
    private var deckModels: ArrayList<SelectableDeckModel>? = null
    /**
     * Makes storing one list and checking the other a single step in applySources and applyDecks.
     */
    private val lock = Any()
    var category = "all"

    init {
        decksInteractor.cacheResponseDelay = 400L
        sourcesInteractor.cacheResponseDelay = 400L
    }

    override fun attachView(v: TopSourcesAndDecksView) {
        super.attachView(v)
        // Jumps to the current category without smooth snapping, so a restored category is on
        // screen as soon as the view attaches.
        v.scrollToCategory(category, false)
    }

    override fun onStart() {
        super.onStart()
        decksInteractor.subscribe { response ->
            if (response is SuccessPagedListResponse) {
                val decks = response.items
                // Wraps each deck so it can carry a selected flag; the cast to ArrayList matches
                // the field type that onSaveInstanceState writes with putParcelableArrayList.
                applyDecks(decks.map { SelectableDeckModel(it) } as ArrayList<SelectableDeckModel>)
            } else if (response is ErrorResponse) {
                // Either stream failing shows the same error, and the progress indicator is left
                // as it is.
                view?.showError()
            }
        }
        sourcesInteractor.subscribe { response ->
            if (response is SuccessPagedListResponse) {
                val sources = response.items
                applySources(sources.map { SelectableSourceModel(it) } as ArrayList<SelectableSourceModel>)
            } else if (response is ErrorResponse) {
                view?.showError()
            }
        }
        // If either list is missing or empty, both are fetched again; otherwise the held lists are
        // reapplied, which also resets their flags from the current selection.
        if (sourceModels.isNullOrEmpty() || deckModels.isNullOrEmpty()) {
            requestAll()
        } else {
            sourceModels?.let { applySources(it) }
            deckModels?.let { applyDecks(it) }
        }
        // When old lists are still held while new pages load, this updates rows whose selection
        // changed while the presenter was stopped.
        refreshSelection()
    }

    override fun onStop() {
        // Stopping only unsubscribes; the interactors are disposed in onDestroy, so they can be
        // subscribed again on the next onStart.
        decksInteractor.unsubscribe()
        sourcesInteractor.unsubscribe()
        super.onStop()
    }

    override fun onDestroy() {
        decksInteractor.dispose()
        sourcesInteractor.dispose()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(KEY_TOP_SOURCES, sourceModels)
        outState.putParcelableArrayList(KEY_TOP_DECKS, deckModels)
        outState.putString(KEY_CATEGORY, category)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        sourceModels = savedInstanceState.getParcelableArrayList(KEY_TOP_SOURCES)
        deckModels = savedInstanceState.getParcelableArrayList(KEY_TOP_DECKS)
        category = savedInstanceState.getString(KEY_CATEGORY)
    }

    /**
     * Inherited hook; this presenter answers it by syncing the row flags with the selection.
     */
    override fun updateSources() {
        refreshSelection()
    }

    fun onSourceClick(source: SelectableSourceModel) {
        // Sources toggle on the model's own flag, while decks below ask hasDeck directly.
        if (!source.selected) {
            this.addSource(source.sourceInfo)
        } else {
            this.removeSource(source.sourceInfo)
        }
        refreshSelection()
    }

    fun onCheckBoxDeckClick(selectedDeck: SelectableDeckModel) {
        if (!hasDeck(selectedDeck.deckInfo)) {
            addDeck(selectedDeck.deckInfo)
        } else {
            removeDeck(selectedDeck.deckInfo)
        }
        refreshSelection()
    }

    fun onMoreSourcesClick() {
        // hostTag goes with the category so a CategoryChangedEvent sent back can be matched in
        // onEventMainThread.
        view?.showAllSourcesFragment(category, hostTag)
    }

    fun onMorePublicDecksClick() {
        view?.showAllPublicDecksFragment(category, hostTag)
    }

    fun onCategoryChosen(category: String) {
        // Choosing the category already shown does nothing, so no reload and no progress
        // indicator.
        if (this.category != category) {
            this.category = category
            clearAndRequest()
        }
    }

    fun clearAndRequest() {
        sourceModels = null
        deckModels = null
        requestAll()
    }

    fun onSearchIconClick() {
        view?.showSearchFragment()
    }

    fun onEventMainThread(event: CategoryChangedEvent) {
        // Only events tagged for this host are handled; the sticky event is removed so it is not
        // handled again.
        if (event.fragmentTag == hostTag) {
            removeStickyEvent(event)
            onCategoryChosen(event.categoryName)
            view?.scrollToCategory(category, event.enableSmoothSnapping)
        }
    }

    /**
     * For example, if the third source was deselected elsewhere, its flag goes from true to false
     * and only updateSource(2) is called; rows that did not change are not redrawn.
     */
    private fun refreshSelection() {
        // A local copy lets the nullable var be smart-cast and keeps one list for the whole loop.
        val sourceModels = sourceModels
        if (sourceModels != null && sourceModels.isNotEmpty()) {
            for (i in sourceModels.indices) {
                val sourceModel = sourceModels[i]
                val oldSelected = sourceModel.selected
                sourceModel.selected = hasSource(sourceModel.sourceInfo)
                if (oldSelected != sourceModel.selected) {
                    view?.updateSource(i)
                }
            }
        }

        val deckModels = deckModels
        if (deckModels != null && deckModels.isNotEmpty()) {
            for (i in deckModels.indices) {
                val deckModel = deckModels[i]
                val oldSelected = deckModel.selected
                deckModel.selected = hasDeck(deckModel.deckInfo)
                if (oldSelected != deckModel.selected) {
                    view?.updateDeck(i)
                }
            }
        }
    }

    private fun requestSources() {
        view?.showProgress()
        // Always requests the first page, offset 0, of SOURCE_PAGE_SIZE items for the current
        // category.
        sourcesInteractor.requestByCategory(category, 0, SOURCE_PAGE_SIZE)
    }

    private fun requestDecks() {
        view?.showProgress()
        decksInteractor.requestByCategory(category, 0, DECK_PAGE_SIZE)
    }

    private fun requestAll() {
        view?.showProgress()
        requestSources()
        requestDecks()
    }

    private fun applySources(sourceModels: ArrayList<SelectableSourceModel>) {
        synchronized(lock) {
            this.sourceModels = sourceModels
            for (sourceModel in sourceModels) {
                sourceModel.selected = hasSource(sourceModel.sourceInfo)
            }

            view?.setSources(sourceModels)
            // After clearAndRequest both lists are null, so the first response leaves progress
            // showing and the second one hides it.
            if (this.deckModels != null) {
                view?.hideProgress()
            }
        }
    }

    private fun applyDecks(deckModels: ArrayList<SelectableDeckModel>) {
        synchronized(lock) {
            this.deckModels = deckModels
            for (deckModel in deckModels) {
                deckModel.selected = hasDeck(deckModel.deckInfo)
            }

            view?.setDecks(deckModels)
            if (this.sourceModels != null) {
                view?.hideProgress()
            }
        }
    }

    companion object {
        private val TAG = "TopSourcesAndDecksPresenter"
        private val KEY_TOP_SOURCES = "top_sources"
        private val KEY_TOP_DECKS = "top_decks"
        private val KEY_CATEGORY = "category"

        /**
         * Decks load ten per request and sources five, and only the first page is ever requested.
         */
        private val DECK_PAGE_SIZE = 10
        private val SOURCE_PAGE_SIZE = 5
    }
}
