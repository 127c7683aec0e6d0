/*
 * Presenter for StubView that adds nothing to BaseMvpPresenter.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.views.StubView
import com.bravebex.main.BaseMvpPresenter

class StubPresenter : BaseMvpPresenter<StubView>()
