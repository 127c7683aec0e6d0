package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

/**
 * Supplies the state object that records commands for QuickAddDeckMvpView.
 */
class `QuickAddDeckPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `QuickAddDeckMvpView$$State`()
    }
}
