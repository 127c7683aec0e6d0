/*
 * Adds to ResourceListView a context menu, an alert error that can be shown and hidden, and a list
 * of crawler sources.
 */
package com.bravebex.flat.views

import com.bravebex.networking.services.models.sources.CrawlerSourceModel

interface DeckView : ResourceListView {
    fun showContextMenu(canRefresh: Boolean, showCrawlerSources: Boolean)
    fun showAlertError()
    fun hideAlertError()
    fun showCrawlerSources(sources: List<CrawlerSourceModel>)
}
