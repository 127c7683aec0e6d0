/*
 * Presents one tutorial page and reports it on the event bus: back presses are always consumed and
 * posted with handlerTag, so another presenter decides what a back press means.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.events.tutorial.TutorialPageOnBackEvent
import com.bravebex.flat.events.tutorial.TutorialPageShownEvent
import com.bravebex.flat.models.TutorialPageModel
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.main.BaseMvpView

class TutorialPagePresenter : BaseMvpPresenter<BaseMvpView>() {
    var page: TutorialPageModel? = null

    public override fun onBackPressed(): Boolean {
        page?.let { post(TutorialPageOnBackEvent(handlerTag, it)) }
        return true
    }

    fun savePageIsShown() {
        page?.let { post(TutorialPageShownEvent(it)) }
    }
}
