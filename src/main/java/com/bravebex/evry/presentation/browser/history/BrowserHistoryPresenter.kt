/*
 * Handles the history screen's actions. Deletions go to BrowserHistoryInteractor as streams that
 * are subscribed through compositeSubscribe. The paged history is passed to an observer that the
 * caller ties to a lifecycle owner. Item taps navigate through the router to the bottom navigation
 * screen, with arguments that open the item's URL in the social browser tab.
 */
package com.bravebex.evry.presentation.browser.history

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.paging.PagedList
import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.data.local.entity.BrowserHistory
import com.bravebex.evry.model.interactors.BrowserHistoryInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.evry.presentation.navigation.BottomNavigationFragment
import javax.inject.Inject
import ru.terrakok.cicerone.Router

@InjectViewState
class BrowserHistoryPresenter @Inject constructor(
    private val router: Router,
    private val browserHistoryInteractor: BrowserHistoryInteractor,
    errorHandler: ErrorHandler
) : BaseMoxyPresenter<BrowserHistoryView>(errorHandler) {
    fun clearHistory() {
        browserHistoryInteractor.deleteAll().compositeSubscribe()
    }

    /**
     * The viewer's arguments are nested inside the bottom navigation arguments, so the
     * "SOCIAL_BROWSER" tab key and the URL travel together in one navigateTo call.
     */
    fun onItemClick(browserHistory: BrowserHistory) {
        router.navigateTo(
            "BOTTOM_NAVIGATION",
            BottomNavigationFragment.createArguments(
                "SOCIAL_BROWSER",
                SocialUrlViewerFragment.createArguments(browserHistory.url)
            )
        )
    }

    /**
     * Each call requests the history source again and adds another observer, so calling it once
     * per view avoids submitting every list twice.
     */
    fun observeBrowserHistories(owner: LifecycleOwner, observer: Observer<PagedList<BrowserHistory>>) {
        browserHistoryInteractor.getBrowserHistories().observe(owner, observer)
    }

    /**
     * Only the entry passed from the adapter's delete callback is removed; the updated list then
     * reaches the adapter through the observed history data.
     */
    fun deleteById(browserHistory: BrowserHistory) {
        browserHistoryInteractor.deleteBrowserHistory(browserHistory).compositeSubscribe()
    }
}
