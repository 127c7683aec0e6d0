/*
 * View contract for confirming a deck: the presenter shows the selected and remaining source
 * counts, confirms and removes sources, sets the deck and its categories, shows loading dialogs by
 * tag, and updates the publishing, review and done-button states.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.CategoryModel
import com.bravebex.networking.services.models.DeckModel

interface ConfirmDeckView : SelectableSourcesContentView {

    fun setSourcesCount(selectedSources: Int, sourcesLeft: Int)
    fun showRemoveConfirmation(isPublic: Boolean)
    fun removeSource(position: Int)
    fun backToHome()
    fun showInfoMessage()
    fun showPublicDeckSubmittedMessage()
    fun showError(text: String)
    fun showLoadingDialog(tag: String)
    fun hideLoadingDialog(tag: String)
    /**
     * Takes an Int id for the title, while setDefaultNameToTitle takes the title text itself.
     */
    fun setToolbarTitle(titleId: Int)
    fun setDefaultNameToTitle(title: String)
    fun setDeck(deckUiModel: DeckModel)
    fun setSelectableCategoriesForDeck(categoryModels: List<CategoryModel>)
    fun updateSelectableCategory(category: String)
    fun setGridCategories(categories: List<CategoryModel>)
    fun showTopSourcesAndDeck(category: CategoryModel)
    fun updatePublishable(isAbleToPublish: Boolean, isUnderReview: Boolean)
    fun updateDoneButtonState(isEnabled: Boolean)
    fun showDeckPublicityRestriction()
}
