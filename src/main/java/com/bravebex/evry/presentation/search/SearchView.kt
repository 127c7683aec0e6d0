/*
 * Declares the commands the search presenter sends to its screen. Moxy applies
 * AddToEndSingleStrategy to each method unless it is overridden, so the latest call of each kind
 * is replayed to a view that reattaches.
 */
package com.bravebex.evry.presentation.search

import android.database.Cursor

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface SearchView : BaseMoxyView {
    fun search(query: String)
    fun focus()
    fun showSearchEngineIcon()
    fun hideSearchEngineIcon()
    fun setSuggestionsCursor(cursor: Cursor?)
    /**
     * Delivered once and not replayed, so a recreated screen does not reopen the context menu.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean)
}
