/*
 * Drives an in-app browser that looks up RSS feeds for the page being shown and lets the user add
 * them to the deck. Page start and finish callbacks and refresh pass the current url to loadRss.
 * loadRss posts a FindRssRequest tagged with a fresh id, and only the FindRssResponse carrying
 * that same id is accepted and turned into TextSourceModel items. Adding sources posts one
 * AddSourceRequestEvent per source and tracks their ids; once every tracked result has come back,
 * the browser closes after a short delay. onStop resets both kinds of id, so responses that arrive
 * after it are dropped.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import android.os.Handler
import android.webkit.URLUtil
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.R
import com.bravebex.flat.events.ShowSourceSearchTopSnackBarEvent
import com.bravebex.flat.utils.extensions.isCrawlerEnabled
import com.bravebex.flat.views.RssSearchView
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.infrastructure.IWebSearchEngine
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.pulse.services.events.pulse.AddSourceRequestEvent
import com.bravebex.networking.pulse.services.events.rss.FindRssRequest
import com.bravebex.networking.pulse.services.events.rss.FindRssResponse
import com.bravebex.networking.services.events.SocialAddSourceResultEvent
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty
import javax.inject.Inject

class RssSearchPresenter @Inject constructor(
    private val webSearchEngine: IWebSearchEngine,
    private val actionTracker: IActionTracker,
    private val remoteConfigFetcher: IRemoteConfigFetcher,
    private val profileInteractor: ProfileInteractor
) : SelectableSourcesContentPresenter<RssSearchView>() {

    /**
     * The remote flag is read once, on first use, and that value is kept for the rest of the
     * presenter's lifetime.
     */
    private val crawlerEnabledLazy = lazy { remoteConfigFetcher.isCrawlerEnabled() }
    /**
     * Id of the outstanding FindRssRequest; 0 means none is in flight, which is the only case in
     * which loadRss sends a new one.
     */
    private var pendingRequestId = 0
    private var rssFound = false
    /**
     * Setting a different url marks the feeds as not found, so a later onStart searches again;
     * assigning the same value keeps the current result.
     */
    var url: String? = null
        set(value) {
            if (value != field) {
                field = value
                rssFound = false
            }
        }
    /**
     * Feeds for the current url; cleared when a new lookup starts and replaced, not appended to,
     * when a response arrives.
     */
    private var rssSources = ArrayList<TextSourceModel>()
    /**
     * Ids of AddSourceRequestEvents whose results are still awaited; an id leaves the set on a
     * loaded or failed result.
     */
    private var pendingRequestIds = HashSet<Int>()

    fun init(url: String) {
        // An empty url opens the search engine's page for an empty query instead.
        this.url = if (url.isEmpty()) webSearchEngine.getSearchUrl("") else url
    }

    override fun attachView(v: RssSearchView) {
        super.attachView(v)
        url?.let {
            view?.setUrl(it)
        }
    }

    override fun onStart() {
        super.onStart()

        // A restored or earlier result is shown as it is; otherwise a lookup is started, which
        // loadRss skips if one is already pending or the url is empty.
        if (!rssFound) {
            loadRss()
        } else {
            view?.updateRssCount(rssSources.size)
        }
        if (isCrawlerEnabled) {
            context?.let {
                // The intro is shown once: the stored flag is set right after showing it, so later
                // starts skip it.
                if (!it.getProperty(PREFERENCE_KEY_CRAWLER_INTRO_TUTORIAL_SHOWN, false)) {
                    view?.showCrawlerIntro()
                    context?.setProperty(PREFERENCE_KEY_CRAWLER_INTRO_TUTORIAL_SHOWN, true)
                }
            }
        }
        view?.setCrawlerEnabled(isCrawlerEnabled)
    }

    override fun onStop() {
        super.onStop()
        // Forgetting both kinds of id makes responses that arrive while stopped be ignored; the
        // next onStart searches again if no feeds were found.
        pendingRequestId = 0
        pendingRequestIds.clear()
    }

    override fun onBackPressed(): Boolean {
        // With no view attached, the back press is reported as not handled.
        return view?.onBack() ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_URL, url)
        outState.putBoolean(KEY_RSS, rssFound)
        outState.putParcelableArrayList(KEY_ITEMS, rssSources)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)

        // Assigning through the url setter can reset rssFound, so rssFound has to be restored
        // after url and not before it.
        url = savedInstanceState.getString(KEY_URL)
        rssFound = savedInstanceState.getBoolean(KEY_RSS)
        rssSources = savedInstanceState.getParcelableArrayList<TextSourceModel>(KEY_ITEMS)
    }

    /**
     * Both page callbacks go through onUrlChanged, so the start and finish of one page load send
     * at most one request for the same url.
     */
    fun onPageStarted(url: String) {
        onUrlChanged(url)
    }

    fun onPageFinished(url: String) {
        onUrlChanged(url)
    }

    fun onBackMenuItemClick() {
        view?.onWebViewBack()
    }

    fun onForwardMenuItemClick() {
        view?.onWebViewForward()
    }

    fun onRefreshMenuItemClick() {
        view?.onWebViewRefresh()

        // Refresh also asks for feeds again, but loadRss sends nothing while an earlier lookup is
        // still pending.
        loadRss()
    }

    fun onExitMenuItemClick() {
        exitBrowser()
    }

    fun onInfoButtonClick() {
        view?.showInfoPopup(isCrawlerEnabled)
    }

    fun onSelectFeedsClick() {
        view?.showSourceListDialog(rssSources)
    }

    fun onCreateFeedClick() {
        url?.let {
            actionTracker.logAction("rss_browser_crawl_pressed")
            openNewFeedScreen(it)
        }
    }

    fun onToolbarClick() {
        url?.let {
            view?.showAppBarInputFragment(it)
        }
    }

    /**
     * Earlier ids are dropped first, so results from a previous batch no longer count toward
     * completion; if isDeckFull reports no room for this many sources, nothing is posted.
     */
    fun addSourcesToDeck(sources: List<SourceModel>) {
        pendingRequestIds.clear()
        if (!isDeckFull(sources.size)) {
            for (selectedSource in sources) {
                // Each source gets its own id from the shared counter, which is matched later
                // against SocialAddSourceResultEvent.requestIdentity.
                val id = NetworkingConstants.nextId.incrementAndGet()
                pendingRequestIds.add(id)
                post(AddSourceRequestEvent(id, selectedSource))
            }
        } else {
            view?.showLimitError()
        }
    }

    fun updateKeyword(message: String) {
        // Text that is not a valid URL is treated as a search query and becomes the engine's
        // search url for it, while a full URL is loaded as typed.
        val url: String = if (!URLUtil.isValidUrl(message)) {
            webSearchEngine.getSearchUrl(message)
        } else {
            message
        }

        view?.setUrl(url)
    }

    fun onEventMainThread(event: FindRssResponse) {
        // Responses for any other id are ignored, including stale ones after the url changed or
        // after onStop.
        if (pendingRequestId == event.request.requestId) {
            pendingRequestId = 0
            rssFound = true
            rssSources = event.sources
                    .map { s ->
                        TextSourceModel("", s.name).apply {
                            rssUrl = s.rssUrl
                            url = s.url
                            image = s.image
                            description = s.description
                            notSafe = s.notSafe
                        }
                    }
                    .let { ArrayList(it) }
            view?.updateRssCount(rssSources.size)
        }
    }

    fun onEventMainThread(event: SocialAddSourceResultEvent) {
        val tracked = pendingRequestIds.contains(event.requestIdentity)
        if (tracked) {
            // Any other status leaves the id in the set, so completion waits for a later loaded or
            // failed result for it.
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    // A loaded result without a source is still counted as finished.
                    event.source?.let {
                        addSource(it)
                    }
                    pendingRequestIds.remove(event.requestIdentity)
                }
                SocialBaseEvent.STATUS_FAILED -> pendingRequestIds.remove(event.requestIdentity)
            }
        }
        // This runs only for a result whose id was tracked here, once the set is empty.
        if (tracked && pendingRequestIds.isEmpty()) {
            onAddSourcesFinished()
        }
    }

    private fun onUrlChanged(newUrl: String) {
        // A new url zeroes the pending id before loadRss, so the old response is dropped and a new
        // request is sent; for the same url a lookup is retried only if none is pending and none
        // has succeeded, otherwise the found count is shown again.
        if (url != newUrl) {
            url = newUrl
            pendingRequestId = 0
            loadRss()
        } else if (!rssFound && pendingRequestId == 0) {
            loadRss()
        } else if (rssFound) {
            view?.updateRssCount(rssSources.size)
        }
    }

    private fun loadRss() {
        // A null url becomes empty, and so no request is sent.
        val rssUrl = url ?: ""
        if (pendingRequestId == 0 && rssUrl.isNotEmpty()) {
            rssSources.clear()
            view?.showFinding()
            pendingRequestId = NetworkingConstants.nextId.incrementAndGet()
            eventBus.post(FindRssRequest(pendingRequestId, rssUrl, 10000 + pendingRequestId))
        }
    }

    private fun onAddSourcesFinished() {
        // The close runs TIME_DELAY (200 ms) later on the thread that created the Handler; view
        // and context are read again when it runs, so with no view attached those steps are
        // skipped.
        Handler().postDelayed({
            view?.hideLoadingDialog()
            context?.let {
                postSticky(ShowSourceSearchTopSnackBarEvent(false, it.getString(R.string.flat_feeds_added_message)))
            }
            exitBrowser()
        }, TIME_DELAY)
    }

    private fun exitBrowser() {
        // The exit menu item and finished adding both close through here, so web history is always
        // cleared before onExit.
        view?.clearWebViewHistory()
        view?.onExit()
    }

    private fun openNewFeedScreen(feedUrl: String) {
        // Anonymous users get the sign-up screen instead of the new-feed screen.
        if (!profileInteractor.isAnonymous()) {
            view?.showNewFeedScreen(feedUrl)
        } else {
            view?.showSingUpScreen()
        }
    }

    private val isCrawlerEnabled: Boolean
        get() = crawlerEnabledLazy.value

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and onViewStateRestored; renaming one loses
         * state saved under the old name.
         */
        const val KEY_URL = "url"
        const val KEY_RSS = "rssFounded"
        const val KEY_ITEMS = "items"
        const val TIME_DELAY = 200L
        const val PREFERENCE_KEY_CRAWLER_INTRO_TUTORIAL_SHOWN = "crawlerIntroTutorialShown"
    }

}
