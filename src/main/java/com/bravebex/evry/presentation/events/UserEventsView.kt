/*
 * Declares the calls the events screen accepts and how Moxy's view state keeps each of them for
 * replay. By default, only the latest call per method is kept. Profile and resource navigation,
 * follow messages, the connection error and the scroll run only once, and the context menu is
 * never stored.
 */
package com.bravebex.evry.presentation.events

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.presentation.base.BaseMoxyView

/**
 * This default covers each method below that lacks its own annotation, from showLoading through
 * showHasMore.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface UserEventsView: BaseMoxyView {
    fun showLoading()
    fun hideLoading()
    fun showItems(events: List<UserEvent>)
    fun stopLoadingWithoutChanges()
    fun showHasMore(hasMore: Boolean)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showProfile(profileId: String)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showResource(item: UserEvent)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showFollowingSuccessMessage(userName: String)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showUnfollowSuccessMessage(userName: String)
    /**
     * Never queued, so a view that attaches later does not get this menu.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showNoConnectionError()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun smoothScrollToTop()
}
