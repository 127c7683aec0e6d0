/*
 * Declares the images tab view contract on top of the base remote search list view, with
 * per-method strategies that override the interface-wide AddToEndSingleStrategy default.
 */
package com.bravebex.evry.presentation.search.tab.images

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.model.data.remote.data.result.ImageSearchResult
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListView

@StateStrategyType(AddToEndSingleStrategy::class)
interface ImagesListView : BaseRemoteSearchListView {
    /**
     * These annotations match the strategies that ImagesListView$$State uses for these two
     * commands.
     */
    @StateStrategyType(SingleStateStrategy::class)
    fun setItems(items: List<ImageSearchResult>, total: Int)

    @StateStrategyType(AddToEndStrategy::class)
    fun addItems(items: List<ImageSearchResult>, total: Int)
}
