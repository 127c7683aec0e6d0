/*
 * Collects the title, URL and auth flag for a new feed, enables the next step only while the title
 * is non-empty, and passes the three values to the view to create the feed. The values are saved
 * to the Bundle and read back before the superclass restores its own state. Once a feed is
 * created, it is added as a source, a snackbar event is posted and the view is closed.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.evry.R
import com.bravebex.flat.events.ShowSourceSearchTopSnackBarEvent
import com.bravebex.flat.views.NewFeedView
import com.bravebex.networking.services.models.sources.CrawlerSourceModel

class NewFeedPresenter : SelectableSourcesContentPresenter<NewFeedView>() {
    private var title = ""
    var url = ""
    private var requiresAuth = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(titleKey, title)
        outState.putString(urlKey, url)
        outState.putBoolean(requiresAuthKey, requiresAuth)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        title = savedInstanceState.getString(titleKey)
        url = savedInstanceState.getString(urlKey)
        requiresAuth = savedInstanceState.getBoolean(requiresAuthKey)

        super.onViewStateRestored(savedInstanceState)
    }

    fun onInfoButtonClicked() {
        view?.showInfoMessage()
    }

    fun onNextButtonClicked() {
        view?.showCreateFeed(title, url, requiresAuth)
    }

    fun onFeedTitleChanged(title: String) {
        this.title = title

        // An empty title disables Next and hides the hint; a 12-character title enables Next and
        // shows 12 against the limit of 50.
        if (title.isEmpty()) {
            view?.setNextActionAvailability(false)
            view?.hideTitleRestrictions()
        } else {
            view?.setNextActionAvailability(true)
            view?.showTitleRestriction(title.length, titleLengthLimit)
        }
    }

    fun onRequiresAuthChanged(isChecked: Boolean) {
        requiresAuth = isChecked
    }

    fun onFeedCreated(source: CrawlerSourceModel) {
        addSource(source)

        // The snackbar event is posted only when a context is available, but the view is finished
        // either way.
        context?.let {
            val message = it.getString(R.string.flat_feeds_added_message)

            postSticky(ShowSourceSearchTopSnackBarEvent(false, message))
        }

        view?.finishNewFeed()
    }

    companion object {
        private const val titleKey = "TITLE"
        private const val urlKey = "URL"
        private const val requiresAuthKey = "REQUIRES_AUTH"

        const val titleLengthLimit = 50
    }
}
