/*
 * Records each BrowserHistoryView call as a ViewCommand and forwards it to the attached views, so
 * a view that attaches later can have the retained commands replayed through apply. Every
 * forwarding method follows the same order: it builds its command, passes it to
 * mViewCommands.beforeApply, calls each view in mViews, and then calls afterApply. All four
 * command classes use AddToEndSingleStrategy, so that strategy decides what the stored queue keeps
 * instead of letting it grow with every call.
 */
package com.bravebex.evry.presentation.browser.history

import android.arch.paging.PagedList
import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.bravebex.evry.model.data.local.entity.BrowserHistory

class `BrowserHistoryView$$State` : MvpViewState<BrowserHistoryView>(), BrowserHistoryView {
    override fun showError(message: String) {
        val command: ViewCommand<BrowserHistoryView> = ShowErrorCommand(message)
        // beforeApply runs before the empty-view check, so the command is stored even when no view
        // is attached. The early return then skips afterApply, but the command still waits to be
        // replayed.
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showError(message)
        }
        mViewCommands.afterApply(command)
    }

    override fun showError(resourceId: Int) {
        val command: ViewCommand<BrowserHistoryView> = ShowError1Command(resourceId)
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
     * Command for the resource-id overload of showError. It shares the "showError" tag with
     * ShowErrorCommand but is a separate class.
     */
    inner class ShowError1Command(
            val resourceId: Int
    ) : ViewCommand<BrowserHistoryView>("showError", AddToEndSingleStrategy::class.java) {

        override fun apply(view: BrowserHistoryView) {
            view.showError(resourceId)
        }

    }

    inner class ShowErrorCommand(
            val message: String
    ) : ViewCommand<BrowserHistoryView>("showError", AddToEndSingleStrategy::class.java) {

        override fun apply(view: BrowserHistoryView) {
            view.showError(message)
        }

    }

    inner class ShowClearHistoryConfirmationCommand : ViewCommand<BrowserHistoryView>("showClearHistoryConfirmation", AddToEndSingleStrategy::class.java) {

        override fun apply(view: BrowserHistoryView) {
            view.showClearHistoryConfirmation()
        }

    }

    override fun showBrowserHistory(browserHistories: PagedList<BrowserHistory>) {
        val command: ViewCommand<BrowserHistoryView> = ShowBrowserHistoryCommand(browserHistories)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showBrowserHistory(browserHistories)
        }
        mViewCommands.afterApply(command)
    }

    override fun showClearHistoryConfirmation() {
        val command: ViewCommand<BrowserHistoryView> = ShowClearHistoryConfirmationCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showClearHistoryConfirmation()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Keeps the PagedList reference it was given, so a replay hands the view the same list object
     * that was originally passed in.
     */
    inner class ShowBrowserHistoryCommand(val browserHistories: PagedList<BrowserHistory>) : ViewCommand<BrowserHistoryView>("showBrowserHistory", AddToEndSingleStrategy::class.java) {

        override fun apply(view: BrowserHistoryView) {
            view.showBrowserHistory(browserHistories)
        }

    }
}
