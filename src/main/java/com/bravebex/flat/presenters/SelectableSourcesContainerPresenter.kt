/*
 * Holds the deck being edited and keeps a collapsible bottom sheet listing the deck's sources in
 * step with it. On start it reads the sticky DeckSourcesLimitEvent for the source limit and
 * publishes the EditableDeckModel as a sticky SelectableSourcesDeckEvent, which is removed on
 * destroy. Changes arrive as UpdateContainerDeckStatus and UpdateReferredDecksEvent, and removals
 * made here are announced with UpdateContentDeckStatus. The recorded bottom-sheet state follows
 * the view's callbacks and decides whether back or a click collapses or expands the sheet.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.BottomSheetBehavior
import com.bravebex.flat.events.sources.DeckSourcesLimitEvent
import com.bravebex.flat.events.sources.SelectableSourcesDeckEvent
import com.bravebex.flat.events.sources.UpdateContainerDeckStatus
import com.bravebex.flat.events.sources.UpdateContentDeckStatus
import com.bravebex.flat.events.sources.UpdateReferredDecksEvent
import com.bravebex.flat.models.EditableDeckModel
import com.bravebex.flat.views.SelectableSourcesContainerView
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.models.sources.SourceModel

open class SelectableSourcesContainerPresenter<V : SelectableSourcesContainerView>() : BaseMvpPresenter<V>() {

    /**
     * Starts at the default and is replaced by the sticky limit event on start or by a later one;
     * it is used only for the remaining count in the header.
     */
    private var deckSourcesLimit = SelectableSourcesContentPresenter.DECK_SOURCES_DEFAULT_LIMIT
    private var statusBarVisible = true
    // BottomSheetBehavior state: 2 settling, 3 expanded, 4 collapsed
    private var bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED

    /**
     * Replaced as a whole on restore; getDeck and getReferredDecks read through it on every call,
     * so they see the restored model.
     */
    var editableDeck = EditableDeckModel(DeckModel())
    private var referredDecks: HashSet<DeckModel> = editableDeck.referredDecks!!
    private var deck: DeckModel = editableDeck.deckInfo!!

    init {
        hasStickyEvents = true
    }

    fun getReferredDecks(): HashSet<DeckModel> {
        return editableDeck.referredDecks!!
    }

    protected fun setReferredDecks(referredDecks: HashSet<DeckModel>) {
        // HashSet equality compares contents, so filterReferredDecks, which always passes a new
        // set, posts nothing when no deck was dropped; for example, {A, B} filtered to {A, B} is
        // not a change.
        if (referredDecks != getReferredDecks()) {
            editableDeck.referredDecks = referredDecks
            this.referredDecks = referredDecks
            post(UpdateContentDeckStatus())
        }
    }

    fun getDeck(): DeckModel {
        return editableDeck.deckInfo!!
    }

    override fun onStart() {
        super.onStart()
        // Without a sticky limit event, the default limit is used.
        val limitEvent = eventBus.getStickyEvent(DeckSourcesLimitEvent::class.java)
        deckSourcesLimit =
                if (limitEvent == null) SelectableSourcesContentPresenter.DECK_SOURCES_DEFAULT_LIMIT
                else limitEvent.limit
        // The deck is published as a sticky event, so presenters that subscribe later still
        // receive it; onDestroy removes it.
        postSticky(SelectableSourcesDeckEvent(editableDeck))
        refreshStatusBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_EDITABLE_DECK_MODEL, editableDeck)
        outState.putBoolean(KEY_STATUS_BAR_VISIBLE, statusBarVisible)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)

        statusBarVisible = savedInstanceState.getBoolean(KEY_STATUS_BAR_VISIBLE)
        editableDeck = savedInstanceState.getParcelable<Parcelable>(KEY_EDITABLE_DECK_MODEL) as EditableDeckModel
    }

    override fun onBackPressed(): Boolean {
        // Back only collapses an expanded sheet while the status bar is visible; otherwise the
        // view handles it, and either way the press is reported as handled.
        if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED && statusBarVisible) {
            view?.collapseBottomSheet(false)
        } else {
            view?.backProcess()
        }
        return true
    }

    override fun onDestroy() {
        removeStickyEvent(SelectableSourcesDeckEvent::class.java)
        super.onDestroy()
    }

    fun onEvent(event: DeckSourcesLimitEvent) {
        deckSourcesLimit = event.limit
    }

    fun onEventMainThread(event: UpdateContainerDeckStatus) {
        // While the bar is hidden, neither the refresh nor the referred-deck filtering runs for
        // this event.
        if (statusBarVisible) {
            refreshStatusBar()

            filterReferredDecks()
        }
    }

    fun onEventMainThread(event: UpdateReferredDecksEvent) {
        setReferredDecks(event.referredDecks!!)
    }

    open fun onSourceRemovedFromStatusBar(source: SourceModel) {
        updateBarHeader()
    }

    fun onConfirmCLick() {
        view?.showConfirmDeckFragment(getDeck().id.isNotEmpty())
    }

    fun onRemoveSourceFromStatusBar(index: Int, source: SourceModel) {
        // The source is removed by its id from the deck's map, then the view, the subclass hook
        // and content listeners are told, in that order.
        getDeck().sources!!.remove(source.id)
        view?.removeSourceFromStatusBar(index)
        onSourceRemovedFromStatusBar(source)
        post(UpdateContentDeckStatus())
    }

    fun onBottomSheetStateChanged(newState: Int) {
        // With no sources the sheet is forced to collapse and is recorded as collapsed, whatever
        // state was reported.
        if (getDeck().sources!!.size == 0) {
            view?.collapseBottomSheet(true)
            bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            bottomSheetState = newState
        }
    }

    fun onBottomSheetClick() {
        if (getDeck().sources!!.size == 0) {
            return
        }
        when (bottomSheetState) {
            // Settling counts like collapsed, so a click during the animation expands the sheet;
            // any other state is ignored.
            BottomSheetBehavior.STATE_SETTLING, BottomSheetBehavior.STATE_COLLAPSED -> view?.expandBottomSheet()

            BottomSheetBehavior.STATE_EXPANDED -> view?.collapseBottomSheet(false)
        }
    }

    fun onStatusBarVisibilityChange(visible: Boolean) {
        statusBarVisible = visible
        view?.setStatusBarVisibility(statusBarVisible, getDeck().sources!!.size)

        if (statusBarVisible) {
            refreshStatusBar()
        }
    }

    private fun refreshStatusBar() {
        updateBarHeader()
        view?.setSourcesToStatusBar(ArrayList(getDeck().sources!!.values))
    }

    private fun updateBarHeader() {
        // The header gets the count and the remaining room; for example, a limit of 10 with 3
        // sources gives 3 and 7.
        view?.updateDeckSourcesBarHeader(getDeck().sources!!.size,
                deckSourcesLimit - getDeck().sources!!.size)
    }

    // Keeps only the referred decks that still share a source with the current deck
    private fun filterReferredDecks() {
        // A referred deck is kept when any of its sources' ids is a key in the current deck's
        // source map, so removing the last shared source drops that deck.
        setReferredDecks(HashSet(getReferredDecks()
                .filter { d -> d.sources!!.values.any { p -> getDeck().sources!!.containsKey(p.id) } }))
    }

    companion object {
        /**
         * Bundle keys for the saved deck model and the status bar flag.
         */
        private const val KEY_EDITABLE_DECK_MODEL = "editable_deck_model"
        private const val KEY_STATUS_BAR_VISIBLE = "status_bar_visible"
    }
}
