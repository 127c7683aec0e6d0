/*
 * Gives Moxy the view-state object for BottomNavigationPresenter, returning a new
 * BottomNavigationMvpView$$State instance on each call.
 */
package com.bravebex.evry.presentation.navigation

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `BottomNavigationPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `BottomNavigationMvpView$$State`()
    }
}
