/*
 * Drives the bottom navigation screen. When the first view attaches, it opens a start screen
 * through the router. It also turns two live counters into badge strings: normal-mode browser tabs
 * and unread user events. The startScreen fields count only if they are set before that first
 * attach.
 */
package com.bravebex.evry.presentation.navigation

import android.os.Bundle
import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.data.local.BrowsingMode
import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.model.interactors.UserEventsInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import javax.inject.Inject
import ru.terrakok.cicerone.Router

@InjectViewState
class BottomNavigationPresenter @Inject constructor(
        private val router: Router,
        private val browserTabsInteractor: BrowserTabsInteractor,
        private val userEventsInteractor: UserEventsInteractor,
        errorHandler: ErrorHandler
)   : BaseMoxyPresenter<BottomNavigationMvpView>(errorHandler) {
    var mode: Int = 0
    var startScreenKey: String? = null
    var startScreenData: Bundle? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // If the caller set no start key, the screen falls back to "HOME"; replaceScreen swaps the
        // current screen rather than stacking a new one.
        if(startScreenKey != null) {
            router.replaceScreen(startScreenKey, startScreenData)
        }
        else {
            router.replaceScreen("HOME")
        }
        browserTabsInteractor.observeCount(BrowsingMode.NORMAL).compositeSubscribe({
            when {
                // For the tab badge, 1 to 99 shows the number and 0 or less shows an empty string.
                // Anything of 100 or more shows an infinity sign, so 100 becomes "∞".
                1 <= it && 100 > it -> viewState.showBrowserTabsCounter(it.toString())
                0 >= it -> viewState.showBrowserTabsCounter("")
                else -> viewState.showBrowserTabsCounter("\u221E")
            }
        })
        userEventsInteractor.observeUnreadUserEventsCount().compositeSubscribe({
            if (it != 0) {
                viewState.showUnreadUserEventsCount(formatCount(it))
            }
            else {
                viewState.hideUnreadUserEventsCount()
            }
        })
    }

    /**
     * Unread counts become short labels: 999 stays "999", and 1500 becomes "1k" through integer
     * division. Values of 100000 or more, and negatives, become an infinity sign.
     */
    private fun formatCount(count: Int) = when (count) {
        in 0..999 -> count.toString()
        in 1000..99999 -> "${count / 1000}k"
        else -> "\u221E"
    }

    fun openScreen(screenKey: String) {
        router.navigateTo(screenKey)
    }
}
