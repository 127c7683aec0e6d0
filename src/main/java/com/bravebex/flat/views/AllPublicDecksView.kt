/*
 * View contract for browsing public decks: the presenter sets the selectable decks with a category
 * count, scrolls to a category by name, and refreshes one deck by position.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.SelectableDeckModel

interface AllPublicDecksView : SelectableSourcesContentView {
    fun showSearchFragment()
    fun setPublicDecks(favoriteDecks: List<SelectableDeckModel>, categoriesCount: Int)
    fun scrollToCategory(categoryName: String, smoothScroll: Boolean)
    fun updateDeck(position: Int)
    fun showError()
}
