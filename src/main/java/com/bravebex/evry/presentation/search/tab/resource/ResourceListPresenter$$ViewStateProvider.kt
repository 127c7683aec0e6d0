/*
 * Serves ResourceListPresenter's view state by returning a new ResourceListView$$State each time
 * getViewState is called.
 */
package com.bravebex.evry.presentation.search.tab.resource

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `ResourceListPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ResourceListView$$State`()
    }
}
