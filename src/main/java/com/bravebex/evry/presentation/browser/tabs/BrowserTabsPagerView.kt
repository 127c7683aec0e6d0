/*
 * Lists the commands the pager presenter sends to its screen. Under AddToEndSingleStrategy, only
 * the latest call of each command is kept and replayed to a reattached view.
 */
package com.bravebex.evry.presentation.browser.tabs

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView

@StateStrategyType(AddToEndSingleStrategy::class)
interface BrowserTabsPagerView : BaseMoxyView {
    fun showAllTabsCloseConfirmation()

    fun setDeleteAllTabsEnabled(enable: Boolean)

    /**
     * This command is skipped unless a view is attached when it is called, so the menu never
     * reappears on reattach.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean)
}
