/*
 * Extends the source-selection contract with source and deck lists, navigation to search and to
 * full listings, and scrolling to a category.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel

interface TopSourcesAndDecksView : SelectableSourcesContentView {
    fun setSources(sources: List<SelectableSourceModel>)
    fun setDecks(decks: List<SelectableDeckModel>)
    fun showError()
    fun showSearchFragment()
    fun showAllSourcesFragment(tab: String, tapTargetView: Int)
    fun showAllPublicDecksFragment(tab: String, tapTargetView: Int)
    fun scrollToCategory(tab: String, smoothScroll: Boolean)
    /**
     * The empty default bodies make updateSource and updateDeck optional to override, unlike the
     * abstract members above.
     */
    fun updateSource(position: Int) {}
    fun updateDeck(position: Int) {}
}
