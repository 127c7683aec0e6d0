/*
 * Declares the commands a presenter sends to the text search list; Moxy strategies decide which
 * are kept and replayed when a view reattaches.
 */
package com.bravebex.evry.presentation.search.tab.text

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.model.data.remote.data.result.TextSearchResult
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListView

@StateStrategyType(AddToEndSingleStrategy::class)
interface TextListView : BaseRemoteSearchListView {

    /**
     * Clears the saved queue first, so a new search drops earlier pages.
     */
    @StateStrategyType(SingleStateStrategy::class)
    fun setItems(items: List<TextSearchResult>, total: Int)

    /**
     * Each appended page stays queued, replayed in order after reattaching.
     */
    @StateStrategyType(AddToEndStrategy::class)
    fun addItems(items: List<TextSearchResult>, total: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCaptchaError(captchaQuery: String)
}
