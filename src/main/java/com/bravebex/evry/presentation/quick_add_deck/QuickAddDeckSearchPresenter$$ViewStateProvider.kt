/*
 * Supplies Moxy with the view-state object for QuickAddDeckSearchPresenter, building a new
 * QuickAddDeckSearchMvpView$$State on each getViewState call.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `QuickAddDeckSearchPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `QuickAddDeckSearchMvpView$$State`()
    }
}
