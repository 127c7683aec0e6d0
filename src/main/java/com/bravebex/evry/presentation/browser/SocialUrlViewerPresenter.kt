/*
 * Runs a browser screen that shows a web page with social features. It keeps the current URL and
 * asks the view to load it when the network is up. For real links that are neither search pages
 * nor blacklisted, it loads or creates a matching resource so the view can show the bottom bar and
 * the comments panel. Page events from the view pass through updateCurrentUrl, which fetches the
 * resource again only when the URL changes. onFirstViewAttach must run first to set up the
 * interactors and the tab, and onDestroy disposes them. Only normal mode writes history and
 * resources.
 */
package com.bravebex.evry.presentation.browser

import android.content.res.Resources
import android.graphics.Bitmap

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.BrowsingMode
import com.bravebex.evry.model.interactors.AdBlockInteractor
import com.bravebex.evry.model.interactors.BrowserHistoryInteractor
import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IWebSearchEngine
import com.bravebex.interactors.NetworkConnectivityInteractor
import com.bravebex.networking.pulse.components.url.UrlUtil
import com.bravebex.networking.pulse.services.data.ResourceModel

import ru.terrakok.cicerone.Router

@InjectViewState
class SocialUrlViewerPresenter(
    private val router: Router,
    private val resources: Resources,
    private val networkConnectivityInteractor: NetworkConnectivityInteractor,
    private val webSearchEngine: IWebSearchEngine,
    private val browserTabsInteractor: BrowserTabsInteractor,
    private val resourcesV2Interactor: ResourcesV2Interactor,
    private val browserHistoryInteractor: BrowserHistoryInteractor,
    private val resourcesInteractor: ResourcesInteractor,
    private val adBlockInteractor: AdBlockInteractor,
    private var browserTabId: Long?,
    private var url: String,
    private val rootResourceId: String,
    private val rootCommentId: String,
    private val mode: Int = BrowsingMode.NORMAL,
    private val needOpenComments: Boolean,
    errorHandler: ErrorHandler
): BaseMoxyPresenter<SocialUrlViewerView>(errorHandler){
    // true until the first resource has been loaded after the view was attached
    private var pendingResourceLoad:Boolean = false
    /**
     * -1 means no history entry exists yet. createBrowserHistory sets it asynchronously, and until
     * then onReceivedIcon only logs an error.
     */
    private var browserHistoryId: Long = -1
    /**
     * Used as the title when a resource is created or shared. It may still hold the previous
     * page's title when a new URL is first seen.
     */
    private var pageTitle: String = ""

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        pendingResourceLoad = true
        // createTab completes asynchronously, so browserTabId stays null for a while and updateTab
        // calls made before then do nothing.
        if (browserTabId == null) {
            createTab()
        }
        resourcesV2Interactor.initialize()
        networkConnectivityInteractor.initialize()
        // Every connectivity change retries loading the current url, or shows the bad-connection
        // state again.
        networkConnectivityInteractor.networkConnectivityChangeListener = { this.onLoadUrlAttempt() }
        // mode 1 is the stealth (private) browsing mode
        if (mode == BrowsingMode.STEALTH) {
            viewState.showStealthMode()
        }
        onLoadUrlAttempt()
        viewState.showUrl(url)
        // Besides fetching the resource, this sets the bottom bar visibility for the starting URL.
        requestOrCreateResource()
    }

    override fun onDestroy() {
        resourcesV2Interactor.dispose()
        networkConnectivityInteractor.dispose()
        super.onDestroy()
    }

    fun onBackPressed() {
        router.exit()
    }

    fun onUrlCommited(url: String) {
        // The typed page has no title yet; the last page's title must not name it.
        pageTitle = ""
        updateCurrentUrl(url)
        // Called even when updateCurrentUrl saw the same URL, so committing the current address
        // reloads it.
        onLoadUrlAttempt()
    }

    fun onPageStarted(url: String) {
        viewState.showUrl(url)
    }

    fun onPageFinished(url: String, title: String) {
        // Runs before pageTitle is updated, so a resource created here for a changed URL takes the
        // title held so far, not this one.
        updateCurrentUrl(url)
        pageTitle = title
        if (mode == BrowsingMode.NORMAL) {
            if (isCreatableUrl(url)) {
                // This separate V2 create call runs on every finished page in normal mode, whether
                // or not the URL changed.
                resourcesV2Interactor.createResource(url, title).compositeSubscribe()
            }
        }
    }

    fun onReceivedTitle(title: String) {
        pageTitle = title
    }

    fun createBrowserHistory(url: String, title: String?) {
        if (mode == BrowsingMode.NORMAL) {
            if (UrlUtils.isUrl(url)) {
                browserHistoryInteractor.createBrowserHistory(url, title).compositeSubscribe(
                    { browserHistory -> browserHistoryId = browserHistory.id })
            }
        }
    }

    fun onReceivedIcon(icon: Bitmap) {
        if (browserHistoryId != -1L) {
            browserHistoryInteractor.updateIcon(browserHistoryId, icon).compositeSubscribe()
        } else {
            FdLog.e("SocialUrlViewerPresenter", "Unknown browserHistoryId")
        }
    }

    private fun updateCurrentUrl(url: String) {
        // Repeated events for the same URL leave the view and the resource alone, which avoids
        // duplicate load/create requests.
        if (this.url != url) {
            this.url = url
            viewState.showUrl(url)
            requestOrCreateResource()
        }
    }

    fun updateTab(url: String, title: String, image: Bitmap?) {
        if (browserTabId != null) {
                browserTabsInteractor.getTab(browserTabId!!)
                    .flatMap { tab ->
                        tab.url = url
                        tab.title = title
                        if (image != null) {
                            // Thumbnail sizing example: with a screen 1080 px wide and size_large
                            // at 32 px, w = 540 − 32 = 508. A 2000 px tall image gets h = 508 /
                            // 1080 × 2000 ≈ 940. The height is scaled against the screen width,
                            // not the image width.
                            val size =
                                resources.displayMetrics.widthPixels.toFloat()
                            val w =
                                size / 2 - resources.getDimensionPixelSize(R.dimen.size_large)
                            val h = (w / size * image.height)
                            val bitmap =
                                Bitmap.createScaledBitmap(image, w.toInt(), h.toInt(), false)
                            browserTabsInteractor.updateTabImage(tab, bitmap)
                        } else {
                            browserTabsInteractor.updateTab(tab)
                        }
                    }.compositeSubscribe()
        }
    }

    fun onPrivateSavesClick() {
        viewState.showPrivateSaves()
    }

    fun onBookmarkResult(isSuccess: Boolean) {
        if (isSuccess) {
            viewState.showBookmarkSaved()
        } else {
            viewState.showBookmarkFailed()
        }
    }

    fun onLoadUrlAttempt() {
        // Only decides between loading and showing the offline state. There is no retry here apart
        // from the connectivity listener.
        if (networkConnectivityInteractor.isNetworkAvailable()) {
            viewState.loadUrl(url)
        } else {
            viewState.showBadConnection()
        }
    }

    fun onAddNewTabClick(mode: Int) {
        // Opens another social browser screen on the search engine's home URL in the chosen mode.
        // This presenter's tab is left unchanged.
        router.navigateTo(
            "SOCIAL_BROWSER",
            SocialUrlViewerFragment.createArguments(
                webSearchEngine.getHomeUrl(),
                mode = mode
            )
        )
    }

    fun requestOrCreateResource() {
        updateBottomBar(url)
        if (isCreatableUrl(url)) {
            // The id is derived from the link, so the same URL always maps to the same resource.
            val resourceId = UrlUtil.generateResourceIdByLink(url)
                // Any load error falls back to creating the resource as an "article". The create
                // call is built right away with the pageTitle held at this moment.
                resourcesInteractor.loadResource(resourceId)
                    .onErrorResumeNext(
                        resourcesInteractor.createResource(
                            resourceId,
                            pageTitle,
                            url,
                            "article"
                        )
                    )
                    .map { resource -> ResourceModel(resourceId, resource.title, 1) }.compositeSubscribe(
                { handleResourceLoaded(resourceId) },
                object : OnErrorConsumer() {
                    // Reached when the load fails and the fallback create fails too. The base
                    // consumer handles the error before the view is told.
                    override fun onError(error: Throwable) {
                        super.onError(error)
                        viewState.onResourceLoadingFailed()
                    }
                }
            )
        }
    }

    private fun handleResourceLoaded(resourceId: String) {
        viewState.onResourceLoaded(resourceId)

        // Only the first resource loaded after attach may open comments. With a rootResourceId
        // "abc", loading "abc" opens the panel at rootCommentId. Any other id opens it without a
        // comment, and only when needOpenComments is set.
        if (pendingResourceLoad) {
            pendingResourceLoad = false
            if (rootResourceId.isNotEmpty() && rootResourceId == resourceId) {
                showCommentsPanel(resourceId, rootCommentId)
            } else if (needOpenComments) {
                showCommentsPanel(resourceId)
            }
        }
    }

    /**
     * Same test that gates the bottom bar, resource loading and V2 resource creation, so all three
     * agree for a given URL.
     */
    private fun isCreatableUrl(url: String): Boolean {
        return UrlUtils.isUrl(url) &&
                !webSearchEngine.isSearchUrl(url) &&
                !webSearchEngine.isBlacklisted(url)
    }

    private fun createTab() {
        // Stores the new tab's id once the interactor emits it.
        browserTabsInteractor.createTab(mode, this.url).compositeSubscribe(
            { tab -> browserTabId = tab.id })
    }

    private fun updateBottomBar(url: String) {
        if (isCreatableUrl(url)) {
            viewState.showBottomBar()
        } else {
            viewState.hideBottomBar()
        }
    }

    fun onShowBrowserHistory() {
        router.navigateTo("BROWSER_HISTORY")
    }

    private fun showCommentsPanel(resourceId: String, commentId: String? = null) {
        viewState.showCommentsPanel(resourceId, commentId)
    }

    fun isAdBlockEnabled(): Boolean {
        return  adBlockInteractor.isAdBlockEnabled()
    }

    fun setAdBlockEnabled(adBlockEnabled: Boolean) {
        adBlockInteractor.setAdBlockEnabled(adBlockEnabled)
        // After the toggle is stored, the domain blacklist is fetched and pushed to the view.
        adBlockInteractor.getDomainsBlackList().compositeSubscribe({ domains -> viewState.setDomainsBlackList(domains) })
    }

    fun onShareClicked() {
        // Built from the current url and pageTitle, so sharing before a title arrives uses an
        // empty title.
        val resourceModel = resourcesV2Interactor.initResourceModel(url, pageTitle)
        viewState.showShare(resourceModel)
    }

    fun onContextMenuClicked() {
        viewState.showContextMenu()
    }

    companion object

}
