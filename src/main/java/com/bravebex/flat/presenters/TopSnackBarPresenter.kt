/*
 * Presenter for TopSnackBarView that adds nothing to BaseMvpLayoutPresenter.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.views.TopSnackBarView
import com.bravebex.main.BaseMvpLayoutPresenter

class TopSnackBarPresenter : BaseMvpLayoutPresenter<TopSnackBarView>()
