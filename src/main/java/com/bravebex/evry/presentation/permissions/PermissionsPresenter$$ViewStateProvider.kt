/*
 * Gives Moxy the view-state object for PermissionsPresenter, returning a new
 * PermissionsView$$State instance on each call.
 */
package com.bravebex.evry.presentation.permissions

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `PermissionsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `PermissionsView$$State`()
    }
}
