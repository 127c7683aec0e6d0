/*
 * Declares the calls a sources screen must handle: showing the sources loaded so far together with
 * the overall total, and toggling a progress indicator, all under one queueing strategy.
 */
package com.bravebex.evry.presentation.sources

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView
import com.bravebex.networking.services.models.sources.SourceModel

@StateStrategyType(AddToEndSingleStrategy::class)
interface SourcesMvpView : BaseMoxyView {

    fun showSources(results: List<SourceModel>, total: Int)

    fun showProgress()

    fun hideProgress()

}
