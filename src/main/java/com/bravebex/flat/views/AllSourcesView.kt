/*
 * View contract for browsing sources: the presenter sets the selectable sources with a category
 * count, scrolls to a category by name, and refreshes one source by position.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.SelectableSourceModel

interface AllSourcesView : SelectableSourcesContentView {
    fun showSearchFragment()
    fun setSources(favoriteSources: List<SelectableSourceModel>, categoriesCount: Int)
    fun scrollToCategory(categoryName: String, smoothScroll: Boolean)
    fun updateSource(position: Int)
    fun showError()
}
