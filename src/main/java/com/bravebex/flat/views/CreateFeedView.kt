/*
 * View contract for building a feed: the presenter sets the URL and the user agent, runs scripts
 * whose String results come back through a callback, sets the selection states, and moves on to a
 * preview or a confirmation with the crawled items.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.SelectionModel
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel

interface CreateFeedView : SelectableSourcesContentView {
    fun setNextEnable(enable: Boolean)
    fun setUrl(url: String)
    fun setUserAgent(userAgent: String)
    fun showTutorial()
    fun executeScript(script: String, callback: (String) -> Unit)
    fun showSourceConfirmation(crawlerSourceModel: CrawlerSourceModel, items: List<CrawlerResourceModel>)
    fun showSourcePreview(items: List<CrawlerResourceModel>)
    fun showErrorEmptyItems()
    fun showErrorFeedConfirmedFailed()
    fun showScriptLoadedError()
    fun setSelectionStates(states: List<SelectionModel>, selected: SelectionModel)
}
