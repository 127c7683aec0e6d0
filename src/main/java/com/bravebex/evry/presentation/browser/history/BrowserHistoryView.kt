/*
 * Defines the history screen's view contract: showing a paged list of BrowserHistory entries and
 * asking the user to confirm clearing history, both kept with AddToEndSingleStrategy.
 */
package com.bravebex.evry.presentation.browser.history

import android.arch.paging.PagedList
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.model.data.local.entity.BrowserHistory
import com.bravebex.evry.presentation.base.BaseMoxyView

@StateStrategyType(AddToEndSingleStrategy::class)
interface BrowserHistoryView : BaseMoxyView {
    fun showBrowserHistory(browserHistories: PagedList<BrowserHistory>)
    fun showClearHistoryConfirmation()
}
