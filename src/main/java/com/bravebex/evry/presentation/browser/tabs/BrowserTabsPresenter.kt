/*
 * Shows the tabs of one browsing mode. On first attach it subscribes to the interactor's tab
 * stream for the current mode and switches the view between the list and the empty state. Clicking
 * a tab opens it in the browser screen, and clicking its close control deletes it.
 */
package com.bravebex.evry.presentation.browser.tabs

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.data.local.BrowsingMode
import com.bravebex.evry.model.data.local.entity.BrowserTab
import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IWebSearchEngine
import javax.inject.Inject
import ru.terrakok.cicerone.Router

@InjectViewState
class BrowserTabsPresenter @Inject constructor(private
        val router: Router, private
        val interactor: BrowserTabsInteractor, private
        val searchEngine: IWebSearchEngine, errorHandler: ErrorHandler) : BaseMoxyPresenter<BrowserTabsView>(errorHandler) {
    /**
     * This value is read only once, in onFirstViewAttach, so it must be set before the first view
     * attaches; changing it later does not resubscribe.
     */
    var mode: Int = BrowsingMode.NORMAL

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // On an error, the failure is logged with its message and the empty state is shown.
        val observedTabs = interactor.observeTabs(mode)
                .doOnError { throwable ->
                    FdLog.e(TAG, "browserTabsInteractor.observeTabs throw exception " + throwable.message)
                    viewState.showEmpty()
                }
                .doOnEach { _ ->
                    viewState.showEmpty()
                }
        observedTabs.compositeSubscribe({ tabs ->

            if (tabs.isEmpty()) {
                viewState.showEmpty()
            } else {
                viewState.showTabs(tabs)
            }
        })
    }

    fun onTabClick(tab: BrowserTab) {

        router.navigateTo("SOCIAL_BROWSER", SocialUrlViewerFragment.createArguments(tab))
    }

    fun onTabCloseClick(tab: BrowserTab) {
        // This only triggers the deletion; the list changes on screen only if the tab stream emits
        // again.
        interactor.deleteTab(tab).compositeSubscribe()
    }

    companion object {
        const val TAG = "BrowserTabsPresenter"
    }
}
