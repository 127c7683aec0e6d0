/*
 * Holds one crawler source and its resource list for the user to confirm, shows the list whenever
 * the screen starts, and keeps both across recreation through the saved-state bundle. A confirm
 * click posts an add-source request tagged with a fresh id, and the result event is handled only
 * when its id equals requestId, which moves progress to a confirmed or failed state. onStop parks
 * the pending id in stoppedRequestId and onStart brings it back, so matching is paused while the
 * screen is stopped.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.flat.views.ConfirmFeedView
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.bravebex.networking.pulse.services.events.pulse.AddSourceRequestEvent
import com.bravebex.networking.services.events.SocialAddSourceResultEvent
import com.bravebex.networking.services.models.sources.CrawlerSourceModel

class ConfirmFeedPresenter : SelectableSourcesContentPresenter<ConfirmFeedView>() {

    private var requestId = 0
    private var stoppedRequestId = 0
    var source: CrawlerSourceModel? = null
    var items: List<CrawlerResourceModel> = emptyList()

    public override fun onStart() {
        super.onStart()
        // Restoring only while requestId is still zero lets a request that is still in flight
        // after a stop/start cycle be matched again.
        if (requestId == 0) requestId = stoppedRequestId
        view?.setItems(items)
    }

    override fun onStop() {
        // Dropping the id means a result arriving after stop for the pending request no longer
        // equals requestId and is ignored until the screen starts again.
        stoppedRequestId = requestId
        requestId = 0
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("source", source)
        // A copy is made because the bundle call needs an ArrayList and items is a read-only List.
        outState.putParcelableArrayList("items", ArrayList(items))
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        source = savedInstanceState.getParcelable("source")
        // A missing key leaves an empty list rather than null.
        items = savedInstanceState.getParcelableArrayList<CrawlerResourceModel>("items") ?: emptyList()
        super.onViewStateRestored(savedInstanceState)
    }

    fun onBackClick() {
        view?.backToCreatingFeed()
    }

    fun onConfirmClick() {
        requestAddSource()
    }

    fun onEventMainThread(event: SocialAddSourceResultEvent) {
        // Any other status is ignored and the progress indicator stays visible.
        if (event.getRequestIdentity() == requestId) {
            // 1: source created, 2: creation failed
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    view?.hideProgress()
                    (event.source as? CrawlerSourceModel)?.let {
                        view?.confirmCreatingSource(it)
                    }
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    view?.hideProgress()
                    view?.failedCreatingSource()
                }
            }
        }
    }

    private fun requestAddSource() {
        view?.showProgress()
        // Each confirm draws a new id from the shared counter, so a result for an earlier click no
        // longer matches and is dropped.
        requestId = NetworkingConstants.nextId.incrementAndGet()
        source?.let { post(AddSourceRequestEvent(requestId, it)) }
    }
}
