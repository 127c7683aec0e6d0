/*
 * Presenter for the rating dialog that passes each outcome to StartupActionsInteractor: a good
 * rating calls setRateAppAsDone, and deferring calls setRateAppShowLater.
 */
package com.bravebex.evry.presentation.rateapp

import com.bravebex.evry.model.interactors.StartupActionsInteractor
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.main.IDialogPresenter
import javax.inject.Inject

class RatePresenter @Inject constructor(
    private val startupActionsInteractor: StartupActionsInteractor
) : BaseMvpPresenter<RateDialogView>(), IDialogPresenter {

    fun onRatedWell() {
        startupActionsInteractor.setRateAppAsDone()
    }

    fun onRateLater() {
        startupActionsInteractor.setRateAppShowLater()
    }
}
