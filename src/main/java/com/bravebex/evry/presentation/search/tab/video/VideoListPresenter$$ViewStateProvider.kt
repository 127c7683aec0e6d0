/*
 * Supplies the view state for VideoListPresenter, returning a new VideoListView$$State on every
 * call.
 */
package com.bravebex.evry.presentation.search.tab.video

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `VideoListPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `VideoListView$$State`()
}
