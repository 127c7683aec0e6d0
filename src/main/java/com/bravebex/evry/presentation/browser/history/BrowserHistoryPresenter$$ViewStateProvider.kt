/*
 * Gives Moxy the view-state object for BrowserHistoryPresenter by creating a new
 * BrowserHistoryView$$State on every getViewState call.
 */
package com.bravebex.evry.presentation.browser.history

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `BrowserHistoryPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `BrowserHistoryView$$State`()
    }
}
