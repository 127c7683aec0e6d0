package com.bravebex.evry.presentation.browser

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

/**
 * Supplies the state object that records commands for SocialUrlViewerView.
 */
class `SocialUrlViewerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `SocialUrlViewerView$$State`()
    }
}
