/*
 * View contract for reporting one crawler source: show the source, show an error, or submit.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.services.models.sources.CrawlerSourceModel

interface ReportCrawlerSourceView : BaseMvpView {
    fun showSource(source: CrawlerSourceModel)
    fun showError()
    fun onSubmit()
}
