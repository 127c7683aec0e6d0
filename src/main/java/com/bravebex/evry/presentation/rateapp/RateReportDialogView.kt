/*
 * View contract for the comment dialog, built on Moxy. Every command uses
 * OneExecutionStateStrategy, so each call reaches the attached view once and is not replayed when
 * the view is recreated.
 */
package com.bravebex.evry.presentation.rateapp

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.main.BaseMvpDialogView
import com.bravebex.main.BaseMvpView

interface RateReportDialogView : BaseMvpDialogView, BaseMvpView {

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onSendMessageReport(message: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showRateCommentResultSuccessMessage()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showRateCommentResultErrorMessage()
}
