/*
 * Holds the view commands for the tab list. Moxy keeps the last call of each command and replays
 * it on reattach, so a new view shows the latest state.
 */
package com.bravebex.evry.presentation.browser.tabs

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.model.data.local.entity.BrowserTab
import com.bravebex.evry.presentation.base.BaseMoxyView

@StateStrategyType(AddToEndSingleStrategy::class)
interface BrowserTabsView : BaseMoxyView {
    fun showTabs(tabs: List<BrowserTab>)

    fun showEmpty()
}
