/*
 * Declares the calls a presenter makes on the home screen and, for each call, the state strategy
 * that decides whether it is replayed to a re-attached view.
 */
package com.bravebex.evry.presentation.home

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView
import com.bravebex.flat.models.DeckUiModel

/**
 * Methods without their own annotation, setItems and clearAdapterState, inherit this
 * AddToEndSingleStrategy, so their latest call is replayed after a view is recreated.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface HomeView: BaseMoxyView {
    fun setItems(decks: List<DeckUiModel>)

    fun clearAdapterState()

    @StateStrategyType(value = SkipStrategy::class)
    fun showTopSnackBar(isError: Boolean, resourceId: Int)

    @StateStrategyType(value = SkipStrategy::class)
    fun showProgress()

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun hideProgress()

    @StateStrategyType(value = SkipStrategy::class)
    fun showLinkingAccountsDialog()

    /**
     * OneExecutionStateStrategy runs the dialog once on the next available view and then drops it.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showSurveyDialog()

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showRateDialog()

    @StateStrategyType(value = SkipStrategy::class)
    fun showContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean)

    @StateStrategyType(value = SkipStrategy::class)
    fun showNoConnectionError()
}
