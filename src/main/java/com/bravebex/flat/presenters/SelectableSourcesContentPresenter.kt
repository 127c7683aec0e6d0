/*
 * Lets a user choose which sources belong to the deck being edited, while keeping the deck's
 * source count within a limit. On start it reads the limit and the editable deck from sticky
 * events, and later events of the same types replace them. Single sources and whole referred decks
 * are added or removed by changing the deck's source map and referred-deck set directly. Each
 * change posts a container status event, and subclasses redraw through updateSources.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.events.AddSourceAndDeckToDeckFromDialogEvent
import com.bravebex.flat.events.sources.DeckSourcesLimitEvent
import com.bravebex.flat.events.sources.SelectableSourcesDeckEvent
import com.bravebex.flat.events.sources.UpdateContainerDeckStatus
import com.bravebex.flat.events.sources.UpdateContentDeckStatus
import com.bravebex.flat.models.EditableDeckModel
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.views.SelectableSourcesContentView
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.models.sources.SourceModel

import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty

open class SelectableSourcesContentPresenter<V : SelectableSourcesContentView> : BaseMvpPresenter<V>() {
    /**
     * Stays at the default of 30 until a limit event arrives.
     */
    private var sourcesLimit = DECK_SOURCES_DEFAULT_LIMIT
    private var editableDeck: EditableDeckModel? = null
    /**
     * The getter always reads the editable deck's set, so this is null until a deck arrives.
     */
    protected var referredDecks: HashSet<DeckModel>? = null
        get() = editableDeck?.let {
            it.referredDecks
        }
    protected val deck: DeckModel?
        get() = editableDeck?.deckInfo

    protected open fun updateSources() {}

    init {
        hasStickyEvents = true
    }

    override fun onStart() {
        super.onStart()
        // A missing limit event resets the limit to the default, but a missing deck event keeps
        // the current deck.
        sourcesLimit = getStickyEvent(DeckSourcesLimitEvent::class.java)?.limit ?: DECK_SOURCES_DEFAULT_LIMIT
        getStickyEvent(SelectableSourcesDeckEvent::class.java)?.let {
            editableDeck = it.editableDeck
        }
    }

    fun onDeckClick(deck: SelectableDeckModel) {
        view?.let {
            it.showPreviewSourcesDeckFragment(
                    deck.copy(),
                    deck.deckInfo.sources.values.map {
                        // Each source is marked as selected when its id is already in the deck.
                        SelectableSourceModel(it, hasSource(it))
                    }
            )
        }
    }

    fun onAllCategoriesClick() {
        view?.let {
            it.showAllCategories(hostTag)
        }
    }

    fun onNSFWMessageShown() {
        // Once this is set, addSource no longer shows the NSFW warning.
        context?.setProperty("isNSFWSourceShown", true)
    }

    fun onEvent(event: DeckSourcesLimitEvent) {
        this.sourcesLimit = event.limit
    }

    fun onEvent(event: SelectableSourcesDeckEvent) {
        this.editableDeck = event.editableDeck
    }

    fun onEvent(event: UpdateContentDeckStatus) {
        updateSources()
    }

    fun onEvent(event: AddSourceAndDeckToDeckFromDialogEvent) {
        // Only real changes count toward the limit. For example, with 28 of 30 sources, 3 new
        // selections and 1 removal give a net change of 2, and 28 + 2 = 30 passes.
        val added = event.sources.count { it.selected && !hasSource(it.sourceInfo) }
        val removed = event.sources.count { !it.selected && hasSource(it.sourceInfo) }
        if (isDeckFull(added - removed)) {
            view?.let {
                it.showLimitError()
            }
            return
        }

        // Unselected items sort first, so removals free room before addSource checks the limit for
        // each addition.
        event.sources.sortedBy { it.selected }.forEach {
            when(it.selected) {
                true -> if (!hasSource(it.sourceInfo)) addSource(it.sourceInfo)
                false -> removeSource(it.sourceInfo)
            }
        }

        if (event.referredDeck.selected) {
            referredDecks?.add(event.referredDeck.deckInfo)
        } else {
            referredDecks?.remove(event.referredDeck.deckInfo)
        }

        postContainerDeckStatus()
        updateSources()
    }

    private val sources: Collection<SourceModel>
        get() = deck?.sources?.values ?: emptyList()

    protected fun hasSource(source: SourceModel): Boolean {
        // Membership is checked by source id, not by object.
        return deck?.let { it.sources.containsKey(source.id) } ?: false
    }

    protected fun addSource(source: SourceModel): Boolean {
        if (isDeckFull()) {
            view?.let {
                it.showLimitError()
            }
            return false
        }

        deck?.let {
            it.sources[source.id] = source
        }
        postContainerDeckStatus()

        // The comparison is false when context is null, so no warning is shown then.
        if (source.notSafe && context?.getProperty("isNSFWSourceShown", false) == false) {
            view?.showSelectNSFWWarning()
        }

        return true
    }

    protected fun removeSource(source: SourceModel) {
        deck?.let { deck ->
            deck.sources?.let { sources ->
                sources.remove(source.id)
            }
        }
        postContainerDeckStatus()
    }

    protected fun hasDeck(deck: DeckModel): Boolean {
        return referredDecks?.contains(deck) ?: false
    }

    protected fun addDeck(deck: DeckModel): Boolean {
        val sharedSources = countSharedSources(deck)
        // Sources the deck already has are subtracted, so only new ones count toward the limit.
        if (isDeckFull(deck.sources.size - sharedSources)) {
            view?.let {
                it.showLimitError()
            }
            return false
        }

        this.deck?.let {
            it.sources?.let {
                // putAll replaces entries with the same id, so shared sources are not duplicated.
                it.putAll(deck.sources)
            }
        }
        referredDecks?.add(deck)
        postContainerDeckStatus()
        return true
    }

    protected fun removeDeck(deck: DeckModel) {
        // Every id of the referred deck is removed, including ones the user also picked
        // individually.
        deck.sources.forEach { entry ->
            this.deck?.sources?.let {
                it.remove(entry.key)
            }
        }
        referredDecks?.remove(deck)
        postContainerDeckStatus()
    }

    protected fun getSourceCount(): Int {
        return deck?.sources?.size ?: 0
    }

    protected fun getExtraCount(): Int {
        // This is negative when the deck already holds more sources than the limit.
        return sourcesLimit - getSourceCount()
    }

    protected fun isDeckFull(count: Int = 1): Boolean {
        return deck?.let {
            // The check is strictly greater than the limit. At 29 of 30, adding 1 gives 30, which
            // is not full. With no deck, this always returns false.
            return it.sources.size + count > sourcesLimit
        } ?: false
    }

    private fun countSharedSources(referredDeck: DeckModel): Int {
        return deck?.let { deck ->
            deck.sources.takeIf {
                it.isNotEmpty()
            }?.count {
                referredDeck.sources.containsKey(it.key)
            }
        } ?: 0
    }

    companion object {
        const val DECK_SOURCES_DEFAULT_LIMIT = 30
    }

    private fun postContainerDeckStatus() {
        // Called after every change so the container can refresh its deck status.
        post(UpdateContainerDeckStatus())
    }
}
