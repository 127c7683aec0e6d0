/*
 * Presents a user's deck list for editing, loading it through the interactor and merging each
 * result with any unsaved local edits. The doneEnabled flag marks unsaved edits and drives the
 * Done button. Removed decks are held in removedDecks until saveDecks sends them in an event along
 * with the current order. Both lists and the flag go into the Bundle and come back on restore. The
 * interactor is subscribed in onStart, unsubscribed in onStop and disposed in onDestroy, so
 * results only arrive between start and stop.
 */
package com.bravebex.flat.presenters

import android.os.Bundle

import com.bravebex.flat.events.tutorial.FragmentTypeEvent
import com.bravebex.flat.events.tutorial.FragmentVisibilityChangedEvent
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.flat.interactors.data.ErrorResponse
import com.bravebex.flat.interactors.data.Response
import com.bravebex.flat.interactors.data.SuccessListResponse
import com.bravebex.flat.models.EditableUserDeckModel
import com.bravebex.flat.views.EditDiveView
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.pulse.services.events.pulse.UpdateDecksListRequestEvent
import com.bravebex.networking.services.models.DeckModel

import javax.inject.Inject

class EditDivePresenter @Inject constructor(private val actionTracker: IActionTracker, private val interactor: MyDecksInteractor) : BaseMvpPresenter<EditDiveView>() {

    /**
     * Unsaved-edits flag; the setter notifies the view only when the value changes, so repeated
     * true assignments from onSwap or onChangeEnabled redraw nothing.
     */
    private var doneEnabled: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                view?.updateDoneButton(field)
            }
        }

    /**
     * The id comes from a shared counter, so each instance gets its own tag; if the counter holds
     * 4, the tag is "DIALOG_TAG_5". A restored instance takes the saved tag instead.
     */
    private var dialogTag = NetworkingConstants.nextId.incrementAndGet().let { "DIALOG_TAG_$it" }

    /**
     * Decks removed by onRemoveClick since the last save; saveDecks sends them and then clears the
     * list.
     */
    private var removedDecks: ArrayList<EditableUserDeckModel> = ArrayList()
    private var decks: ArrayList<EditableUserDeckModel> = ArrayList()

    override fun onStart() {
        super.onStart()
        // The subscription is made before loadDecks so that the load result reaches onDecksLoaded.
        interactor.subscribe { result -> this.onDecksLoaded(result) }
        loadDecks()
        // Pushed explicitly because the setter stays silent when the restored value equals the
        // current one.
        view?.updateDoneButton(doneEnabled)
    }

    private fun onDecksLoaded(result: Response<UserDeckModel>) {
        when (result) {
            is SuccessListResponse -> {
                val items = result.items
                // The list is rebuilt only when no unsaved edits are pending and the loaded decks
                // differ from the current ones.
                // Reloading identical data keeps the local per-deck state, such as removed flags.
                if (!doneEnabled && items != decks.map { it.userDeckInfo }) {
                    decks.clear()
                    val decksCurrent = items.map { EditableUserDeckModel(it) }
                    decks.addAll(decksCurrent)
                } else if (doneEnabled) {
                    // Unsaved order and removals stay; decks added or deleted elsewhere are taken over.
                    decks.removeAll { deck -> items.none { it.id == deck.userDeckInfo.id } }
                    // A loaded deck is appended only if it is in neither list, so a pending
                    // removal does not come back; e.g. decks [A,B], removed [C], loaded [A,C,D]
                    // gives [A,D].
                    items.filter { item -> (decks + removedDecks).none { it.userDeckInfo.id == item.id } }
                        .forEach { decks.add(EditableUserDeckModel(it)) }
                }
                // Only whether any deck has type "custom" matters here; the found deck itself is
                // not used.
                val firstCustomDeck = decks.firstOrNull { it.userDeckInfo.type == "custom" }
                if (firstCustomDeck != null) {
                    post(FragmentVisibilityChangedEvent(FragmentTypeEvent.DECK_LIST_FRAGMENT, true))
                }
                view?.hideProgress()
                view?.setDecks(decks)
            }
            is ErrorResponse -> {
                view?.showError()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("dialogTag", dialogTag)
        outState.putBoolean("doneEnabled", doneEnabled)
        outState.putParcelableArrayList("userDecks", decks)
        outState.putParcelableArrayList("removedDecks", removedDecks)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        // The !! calls require that onSaveInstanceState wrote these keys; a missing key throws a
        // NullPointerException.
        dialogTag = savedInstanceState.getString("dialogTag")!!
        doneEnabled = savedInstanceState.getBoolean("doneEnabled")
        decks = savedInstanceState.getParcelableArrayList("userDecks")!!
        // Unlike the other keys, a missing removed list falls back to empty.
        removedDecks = savedInstanceState.getParcelableArrayList("removedDecks") ?: ArrayList()
    }

    override fun onStop() {
        interactor.unsubscribe()
        super.onStop()
    }

    override fun onDestroy() {
        interactor.dispose()
        super.onDestroy()
    }

    fun onNewDeckButtonClick() {
        actionTracker.logAction("edit_decks_add_deck_pressed")
        // With pending removals, the view asks whether to save first; onConfirmExit handles the
        // answer.
        if (removedDecks.size > 0) {
            view?.showSaveDeckConfirmationBeforeExit()
        } else {
            view?.showAddDeckFragment()
        }
    }

    /**
     * The position must be a valid index into decks; the deck moves to removedDecks and the view
     * drops that row.
     */
    fun onRemoveClick(position: Int) {
        doneEnabled = true
        removedDecks.add(decks[position])
        decks.removeAt(position)
        view?.removeDeck(position)
    }

    fun onChangeEnabled() {
        actionTracker.logAction("edit_decks_visibility_switched")
        doneEnabled = true
    }

    /**
     * Swiping only toggles the deck's removed flag and leaves it in decks; it does not set
     * doneEnabled.
     */
    fun onSwipe(position: Int) {
        decks[position].removed = !decks[position].removed
        view?.updateDeck(position)
    }

    fun onSwap() {
        actionTracker.logAction("edit_decks_decks_reordered")
        doneEnabled = true
    }

    fun onEdit(position: Int) {
        // Throws ClassCastException if the deck info is not a DeckModel.
        view?.showEditDeckFragment(decks[position].userDeckInfo as DeckModel)
    }

    fun onSave() {
        saveDecks()
        view?.onBack()
    }

    /**
     * The add-deck screen opens whether or not the edits were saved.
     */
    fun onConfirmExit(withSaving: Boolean) {
        if (withSaving) {
            saveDecks()
        }
        view?.showAddDeckFragment()
    }

    /**
     * The event is built before removedDecks is cleared, so it still carries the removals.
     * Clearing the flag first also lets the next load result rebuild the list.
     */
    private fun saveDecks() {
        post(
            UpdateDecksListRequestEvent(
                0,
                decks.map { it.userDeckInfo },
                removedDecks.map { it.userDeckInfo }
            )
        )
        doneEnabled = false
        removedDecks.clear()
        interactor.saveMyDecks(decks.map { it.userDeckInfo })
    }

    /**
     * Progress is hidden by onDecksLoaded once the subscribed result arrives.
     */
    private fun loadDecks() {
        interactor.loadMyDecks()
        view?.showProgress()
    }
}
