/*
 * Declares what the resource search tab adds to BaseRemoteSearchListView. Commands default to
 * AddToEndSingleStrategy, while setItems uses SingleStateStrategy so that a replay starts from the
 * latest full list.
 */
package com.bravebex.evry.presentation.search.tab.resource

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListView
import com.bravebex.flat.components.SearchItemWrapper

@StateStrategyType(AddToEndSingleStrategy::class)
interface ResourceListView : BaseRemoteSearchListView {

    @StateStrategyType(SingleStateStrategy::class)
    fun setItems(items: List<SearchItemWrapper>, total: Int)

    /**
     * Uses the interface default AddToEndSingleStrategy.
     */
    fun addItems(items: List<SearchItemWrapper>, total: Int)

}
