/*
 * Turns resource load results into view commands. A failure shows the refresh state and stops the
 * panel from expanding. A success passes the resource id to the view, which opens the comments for
 * it. Both methods are called by the layout's matching methods.
 */
package com.bravebex.evry.presentation.socialpanel

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import javax.inject.Inject

@InjectViewState
class SocialSlidingPresenter @Inject constructor(
    errorHandler: ErrorHandler
) : BaseMoxyPresenter<SocialSlidingView>(errorHandler) {

  fun onResourceLoadingFailed() {
    // Refresh also clears the comments count. Blocking expansion then keeps the panel from opening
    // comments that have no resource.
    viewState.showRefresh()
    viewState.disableExpandableState()
  }

  fun onResourceLoaded(resourceId: String) {
    viewState.setResourceId(resourceId)
  }
}
