/*
 * Drives the tab-pager screen. It opens a new tab at the search engine's home URL, keeps the
 * delete-all control in step with the tab count of a browsing mode, and clears every tab of that
 * mode. It also routes to the history, bookmarks and home screens through the Cicerone router.
 */
package com.bravebex.evry.presentation.browser.tabs

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.infrastructure.IWebSearchEngine
import javax.inject.Inject
import ru.terrakok.cicerone.Router

@InjectViewState
class BrowserTabsPagerPresenter @Inject constructor(private
        val router: Router, private
        val searchEngine: IWebSearchEngine, private
        val browserTabsInteractor: BrowserTabsInteractor, errorHandler: ErrorHandler) : BaseMoxyPresenter<BrowserTabsPagerView>(errorHandler) {

    fun onAddNewTabClick(mode: Int) {
        // The new tab starts at the search engine's home URL, and the given mode is passed through
        // into the fragment arguments.
        router.navigateTo("SOCIAL_BROWSER", SocialUrlViewerFragment.createArguments(searchEngine.getHomeUrl(), mode = mode))
    }

    fun checkTabsCount(mode: Int) {
        // Each count emitted for the mode toggles the delete-all control: a count of 0 disables
        // it, and a count of 3 enables it.
        browserTabsInteractor.observeCount(mode).compositeSubscribe(
                { value -> viewState.setDeleteAllTabsEnabled(value > 0) })
    }

    fun closeAllTabs(mode: Int) {
        // Nothing is sent to the view here; the enabled state is left to the count subscription
        // made in checkTabsCount.
        browserTabsInteractor.clearByMode(mode).compositeSubscribe()
    }

    fun onBack() {

    }

    fun onForward() {

    }

    fun onShowBrowserHistory() {

        router.navigateTo("BROWSER_HISTORY")
    }

    fun onBackPressed(): Boolean {

        router.navigateTo("HOME")
        // Returning true reports the back press as handled once the home screen is opened.
        return true
    }

    fun onContextMenuClick() {

        // All three flags are false, so back, forward and refresh are shown as unavailable.
        viewState.showContextMenu(false, false, false)
    }

    fun onShowBookmarks() {

        router.navigateTo("BOOKMARKS")
    }
}
