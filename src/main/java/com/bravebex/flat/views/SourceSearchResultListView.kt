/*
 * Extends the source-selection contract for a list of search results, with keyboard, snackbar,
 * empty-state and RSS search hand-off members.
 */
package com.bravebex.flat.views

import com.bravebex.flat.components.SearchItemWrapper

interface SourceSearchResultListView : SelectableSourcesContentView {
    /**
     * The selected count and the addToBack flag are delivered in the same call as the items.
     */
    fun setItems(items: List<SearchItemWrapper>, selectedCount: Int, addToBack: Boolean)
    fun updateSearchItem(index: Int)
    fun hideKeyboard()
    fun showTopSnackBar(subscribeSuccess: Boolean, fullName: String)
    fun showError()
    fun showEmpty(query: String)
    fun showRssSearchFragment(url: String)
}
