/*
 * Presenter for the tutorial frame layout; it adds nothing to its base.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.views.TutorialFrameView
import com.bravebex.main.BaseMvpLayoutPresenter

class TutorialFramePresenter : BaseMvpLayoutPresenter<TutorialFrameView>()
