/*
 * Declares the view contract for paged video search results; Moxy replays each command to a
 * reattached view by its strategy.
 */
package com.bravebex.evry.presentation.search.tab.video

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.model.data.remote.data.result.VideoSearchResult
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListView

@StateStrategyType(AddToEndSingleStrategy::class)
interface VideoListView : BaseRemoteSearchListView {
    /**
     * Clears all queued commands first, so a restored view starts from this full list.
     */
    @StateStrategyType(SingleStateStrategy::class)
    fun setItems(items: List<VideoSearchResult>, total: Int)

    /**
     * Each page stays queued, so pages replay in order after setItems.
     */
    @StateStrategyType(AddToEndStrategy::class)
    fun addItems(items: List<VideoSearchResult>, total: Int)
}
