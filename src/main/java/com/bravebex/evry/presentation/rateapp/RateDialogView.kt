/*
 * View contract for the rating dialog, with one callback for each button outcome.
 */
package com.bravebex.evry.presentation.rateapp

import com.bravebex.main.BaseMvpDialogView
import com.bravebex.main.BaseMvpView

interface RateDialogView : BaseMvpDialogView, BaseMvpView {
    fun onRateShowLater()
    fun onRateAppShowCreateReport()
    fun onShowGooglePlay()
}
