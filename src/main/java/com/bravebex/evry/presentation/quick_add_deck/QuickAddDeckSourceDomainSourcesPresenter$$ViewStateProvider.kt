/*
 * Gives Moxy the view state for QuickAddDeckSourceDomainSourcesPresenter: every getViewState call
 * returns a fresh command-recording View$$State.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `QuickAddDeckSourceDomainSourcesPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `QuickAddDeckSourceDomainSourcesView$$State`()
    }
}
