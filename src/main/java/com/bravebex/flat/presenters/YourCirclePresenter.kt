/*
 * Presenter for YourCircleView that adds nothing beyond BaseMvpPresenter.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.views.YourCircleView
import com.bravebex.main.BaseMvpPresenter

class YourCirclePresenter : BaseMvpPresenter<YourCircleView>() {
}
