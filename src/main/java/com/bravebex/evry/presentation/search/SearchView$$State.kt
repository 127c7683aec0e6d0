/*
 * Records every SearchView call from the presenter as a Moxy ViewCommand and forwards it to
 * attached views, so views that attach later get the same commands replayed. Each method follows
 * the same order: create the command, hand it to mViewCommands.beforeApply so its strategy queues
 * it, return early if no view is attached, otherwise call every view and then afterApply. Because
 * the early return skips afterApply, a command issued with no views attached stays queued until a
 * view attaches. Most commands use AddToEndSingleStrategy, which keeps only the latest command per
 * tag; showContextMenu uses OneExecutionStateStrategy, so it is dropped after one delivery.
 */
package com.bravebex.evry.presentation.search

import android.database.Cursor

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

/**
 * This class is viewState for moxy Presenter
 */

class `SearchView$$State` : MvpViewState<SearchView>(), SearchView {

    /**
     * The command is queued before views are checked, so a search issued while no view is attached
     * is replayed when one attaches.
     */
    override fun search(query: String) {
        val command = SearchCommand(query)
        mViewCommands.beforeApply(command)

        // mViews can be null before any view has attached.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.search(query)
        }

        // Reached only when at least one view received the call.
        mViewCommands.afterApply(command)
    }

    override fun focus() {
        val command = FocusCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.focus()
        }

        mViewCommands.afterApply(command)
    }

    override fun showSearchEngineIcon() {
        val command = ShowSearchEngineIconCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showSearchEngineIcon()
        }

        mViewCommands.afterApply(command)
    }

    override fun hideSearchEngineIcon() {
        val command = HideSearchEngineIconCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideSearchEngineIcon()
        }

        mViewCommands.afterApply(command)
    }

    override fun setSuggestionsCursor(cursor: Cursor?) {
        val command = SetSuggestionsCursorCommand(cursor)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.setSuggestionsCursor(cursor)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Under OneExecutionStateStrategy, afterApply removes this command once it is delivered, so a
     * view that reattaches does not reopen the menu.
     */
    override fun showContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean) {
        val command = ShowContextMenuCommand(canGoBack, canGoForward, canRefresh)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showContextMenu(canGoBack, canGoForward, canRefresh)
        }

        mViewCommands.afterApply(command)
    }

    override fun showError(message: String) {
        val command = ShowErrorCommand(message)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showError(message)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * This overload shares the tag "showError" with the String overload. Under
     * AddToEndSingleStrategy either error command replaces the other, so only the latest error is
     * replayed.
     */
    override fun showError(resourceId: Int) {
        val command = ShowError1Command(resourceId)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showError(resourceId)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The tag "search" with AddToEndSingleStrategy means a new search replaces the earlier queued
     * one; for example, search("a") then search("b") replays only "b".
     */
    inner class SearchCommand constructor(val query: String) : ViewCommand<SearchView>("search", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.search(query)
        }
    }

    inner class FocusCommand : ViewCommand<SearchView>("focus", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.focus()
        }
    }

    inner class ShowSearchEngineIconCommand : ViewCommand<SearchView>("showSearchEngineIcon", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.showSearchEngineIcon()
        }
    }

    inner class HideSearchEngineIconCommand : ViewCommand<SearchView>("hideSearchEngineIcon", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.hideSearchEngineIcon()
        }
    }

    /**
     * The queued command holds this cursor reference and hands the same object to each view on
     * replay.
     */
    inner class SetSuggestionsCursorCommand constructor(val cursor: Cursor?) : ViewCommand<SearchView>("setSuggestionsCursor", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.setSuggestionsCursor(cursor)
        }
    }

    /**
     * This is the only command built with OneExecutionStateStrategy, matching the override on the
     * SearchView method.
     */
    inner class ShowContextMenuCommand constructor(val canGoBack: Boolean, val canGoForward: Boolean, val canRefresh: Boolean) : ViewCommand<SearchView>("showContextMenu", OneExecutionStateStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.showContextMenu(canGoBack, canGoForward, canRefresh)
        }
    }

    inner class ShowErrorCommand constructor(val message: String) : ViewCommand<SearchView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.showError(message)
        }
    }

    inner class ShowError1Command constructor(val resourceId: Int) : ViewCommand<SearchView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SearchView) {
            view.showError(resourceId)
        }
    }
}
