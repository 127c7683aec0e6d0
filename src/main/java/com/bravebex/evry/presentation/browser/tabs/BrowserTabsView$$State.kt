/*
 * Wraps each BrowserTabsView call in a command, queues it through mViewCommands, and forwards it
 * to every attached view, so a view that attaches later is brought up to date by replaying the
 * queue. All four commands use AddToEndSingleStrategy, which removes an earlier command with the
 * same tag before appending the new one.
 */
package com.bravebex.evry.presentation.browser.tabs

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.bravebex.evry.model.data.local.entity.BrowserTab

/**
 * Keeps the latest tabs list or empty state for views that attach later.
 */
class `BrowserTabsView$$State` : MvpViewState<BrowserTabsView>(), BrowserTabsView {

    /**
     * showTabs and showEmpty use different tags, so neither removes the other. After showTabs(a)
     * and showEmpty() the queue holds both, and replay ends on the empty state. A later
     * showTabs(b) drops showTabs(a) and appends itself, so replay ends on b.
     */
    override fun showTabs(tabs: List<BrowserTab>) {
        var viewCommand: ViewCommand<BrowserTabsView>

        viewCommand = ShowTabsCommand(tabs)

        mViewCommands.beforeApply(viewCommand)

        // With no view attached, the command stays queued for the next attach and afterApply is
        // skipped.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showTabs(tabs)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showEmpty() {
        var viewCommand: ViewCommand<BrowserTabsView>

        viewCommand = ShowEmptyCommand()

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showEmpty()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showError(message: String) {
        var viewCommand: ViewCommand<BrowserTabsView>

        viewCommand = ShowErrorCommand(message)

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showError(message)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showError(resourceId: Int) {
        var viewCommand: ViewCommand<BrowserTabsView>

        viewCommand = ShowError1Command(resourceId)

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showError(resourceId)
        }

        mViewCommands.afterApply(viewCommand)
    }

    /**
     * This shares the showError tag with ShowErrorCommand, so a resource-id error and a text error
     * replace each other in the queue.
     */
    inner class ShowError1Command constructor(val resourceId: Int) : ViewCommand<BrowserTabsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BrowserTabsView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand constructor(val message: String) : ViewCommand<BrowserTabsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BrowserTabsView) {
            view.showError(message)
        }
    }

    inner class ShowEmptyCommand : ViewCommand<BrowserTabsView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BrowserTabsView) {
            view.showEmpty()
        }
    }

    /**
     * Keeps the list reference that was passed in, and replay hands that same list object to the
     * view.
     */
    inner class ShowTabsCommand constructor(val tabs: List<BrowserTab>) : ViewCommand<BrowserTabsView>("showTabs", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BrowserTabsView) {
            view.showTabs(tabs)
        }
    }

}
