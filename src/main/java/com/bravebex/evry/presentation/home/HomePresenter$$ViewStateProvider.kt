package com.bravebex.evry.presentation.home

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

/**
 * Supplies the state object that records commands for HomeView.
 */
class `HomePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `HomeView$$State`()
    }
}
