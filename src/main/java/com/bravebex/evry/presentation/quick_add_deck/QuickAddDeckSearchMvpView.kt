/*
 * Contract that the search presenter drives. showSources passes the results and the overall total,
 * and showProgress and hideProgress bracket loading. Calls are replayed to re-attached views by
 * default, while showEmpty runs only once.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import com.bravebex.evry.presentation.base.BaseMoxyView

@StateStrategyType(AddToEndSingleStrategy::class)
interface QuickAddDeckSearchMvpView : BaseMoxyView {
    fun showSources(results: List<SourceDomainData>, total: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showEmpty()

    fun showProgress()
    fun hideProgress()
}
