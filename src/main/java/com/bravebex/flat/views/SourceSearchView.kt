/*
 * Extends the source-selection contract with floating button control, query search, focus and RSS
 * search hand-off.
 */
package com.bravebex.flat.views

interface SourceSearchView : SelectableSourcesContentView {
    fun setFABVisibility(visibility: Boolean)
    fun toggleFAB()
    fun closeFAB()
    fun search(query: String)
    fun focus()
    fun showRssSearchFragment(url: String)
}
