/*
 * Declares the commands the quick-add-deck presenter sends to its screen: progress toggling, the
 * accumulated source list with its total, and a no-connection error.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView
import com.bravebex.networking.services.models.sources.SourceModel

/**
 * Moxy keeps only the latest call of each command and replays it to a reattached view.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface QuickAddDeckMvpView : BaseMoxyView {

    fun showProgress()

    fun hideProgress()

    fun showSources(sources: List<SourceModel>, total: Int)

    fun showNoConnectionError()
}
