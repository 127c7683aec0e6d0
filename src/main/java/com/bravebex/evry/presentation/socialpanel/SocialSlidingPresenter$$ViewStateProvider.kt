/*
 * Gives the presenter its view state: a new SocialSlidingView state object on each call. Commands
 * sent through viewState go through that object.
 */
package com.bravebex.evry.presentation.socialpanel

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `SocialSlidingPresenter$$ViewStateProvider` : ViewStateProvider() {
  override fun getViewState(): MvpViewState<out MvpView> {
    return `SocialSlidingView$$State`()
  }
}
