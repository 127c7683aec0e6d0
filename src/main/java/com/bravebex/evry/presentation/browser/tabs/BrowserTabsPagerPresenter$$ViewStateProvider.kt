package com.bravebex.evry.presentation.browser.tabs

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

/**
 * Supplies the state object that records commands for BrowserTabsPagerView.
 */
class `BrowserTabsPagerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `BrowserTabsPagerView$$State`()
    }
}
