/*
 * Defines the commands the presenter sends to the bottom navigation screen. Moxy replays the last
 * call of each command to a reattached view, except manageBottomBarHeight, which runs once and is
 * not replayed.
 */
package com.bravebex.evry.presentation.navigation

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView

@StateStrategyType(AddToEndSingleStrategy::class)
interface BottomNavigationMvpView : BaseMoxyView {
    fun selectTab(screenKey: String?)
    fun showBrowserTabsCounter(count: String)
    fun showUnreadUserEventsCount(count: String)
    fun hideUnreadUserEventsCount()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun manageBottomBarHeight(toHide: Boolean)
}
