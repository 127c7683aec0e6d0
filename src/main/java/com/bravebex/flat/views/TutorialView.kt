/*
 * Declares what a presenter can ask of a paged tutorial: show a page, move forward or back, mark
 * the last page, track progress and go back.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.TutorialPageModel
import com.bravebex.main.BaseMvpView

interface TutorialView : BaseMvpView {
    fun showTutorialPage(item: TutorialPageModel, pageAction: Int)
    fun setLastPageMessage()
    fun setNextType(direction: Int)
    fun setProgress(maxPages: Int)
    fun onBack()
}
