/*
 * Gives the sources presenter its view state, and each call to getViewState creates a new
 * SourcesMvpView$$State.
 */
package com.bravebex.evry.presentation.sources

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `SourcesPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `SourcesMvpView$$State`()

}
