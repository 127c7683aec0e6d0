/*
 * View contract for editing a list of user decks: the presenter sets a mutable list, removes or
 * refreshes entries by position, opens the add or edit screens, and asks for save confirmation
 * before exit.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.EditableUserDeckModel
import com.bravebex.main.BaseMvpView
import com.bravebex.networking.services.models.DeckModel

interface EditDiveView : BaseMvpView {
    fun setDecks(decks: MutableList<EditableUserDeckModel>)
    fun showAddDeckFragment()
    fun removeDeck(position: Int)
    fun updateDeck(position: Int)
    fun showError()
    fun onBack()
    fun showTopSnackBar(isError: Boolean, text: String)
    fun showSaveDeckConfirmationBeforeExit()
    fun updateDoneButton(isEnabled: Boolean)
    fun showEditDeckFragment(deck: DeckModel)
}
