/*
 * Declares the commands the search list presenter sends to its screen. Under the class-level
 * add-to-end-single strategy, commands are kept, one per name, and replayed to a reattached view,
 * while the two error messages are one-shot and are not replayed.
 */
package com.bravebex.evry.presentation.search.tab.base

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface BaseRemoteSearchListView : BaseMoxyView {
    fun showEmptyKeyword()
    fun resetSearchListScroll()

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showInternalError()

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showConnectionError()

    fun showEmpty()
    fun enableSwipeToRefresh()
    fun disableSwipeToRefresh()
    fun showProgress()
    fun hideProgress()
    fun hideResults()
}
