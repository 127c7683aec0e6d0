/*
 * View contract for confirming a crawler feed: the view lists the crawled resources, then confirms
 * with the created CrawlerSourceModel, reports a failure, or goes back to feed creation.
 */
package com.bravebex.flat.views

import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel

interface ConfirmFeedView : SelectableSourcesContentView {
    fun setItems(items: List<CrawlerResourceModel>)
    fun backToCreatingFeed()
    fun failedCreatingSource()
    fun confirmCreatingSource(crawlerSourceModel: CrawlerSourceModel)
}
