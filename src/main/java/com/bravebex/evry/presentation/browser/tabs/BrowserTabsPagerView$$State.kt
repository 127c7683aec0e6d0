/*
 * Stands between BrowserTabsPagerPresenter, whose ViewStateProvider returns this class, and the
 * real pager views. Each override wraps its arguments in a command, hands it to mViewCommands so
 * the command's strategy can queue it, forwards the call to every attached view, and then calls
 * afterApply. When no view is attached the method stops after queuing. Queued commands then wait
 * for the next attach, and commands the strategy does not keep are simply lost.
 */
package com.bravebex.evry.presentation.browser.tabs

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy

/**
 * Records the pager commands; the context menu reaches only views attached at the time.
 */
class `BrowserTabsPagerView$$State` : MvpViewState<BrowserTabsPagerView>(), BrowserTabsPagerView {

    override fun showAllTabsCloseConfirmation() {
        var viewCommand: ViewCommand<BrowserTabsPagerView>

        viewCommand = ShowAllTabsCloseConfirmationCommand()

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showAllTabsCloseConfirmation()
        }

        mViewCommands.afterApply(viewCommand)
    }

    /**
     * Both values share the setDeleteAllTabsEnabled tag. After setDeleteAllTabsEnabled(true) and
     * then (false), only the false command remains queued, so a reattached view is told false.
     */
    override fun setDeleteAllTabsEnabled(enable: Boolean) {
        var viewCommand: ViewCommand<BrowserTabsPagerView>

        viewCommand = SetDeleteAllTabsEnabledCommand(enable)

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.setDeleteAllTabsEnabled(enable)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean) {
        var viewCommand: ViewCommand<BrowserTabsPagerView>

        viewCommand = ShowContextMenuCommand(canGoBack, canGoForward, canRefresh)

        // Under SkipStrategy, beforeApply leaves the queue untouched. If the return below is
        // taken, the menu request with its three flags is discarded for good.
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showContextMenu(canGoBack, canGoForward, canRefresh)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showError(message: String) {
        var viewCommand: ViewCommand<BrowserTabsPagerView>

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

    /**
     * This overload shares the showError tag with the String overload. After showError("x") and
     * then showError(id), only the resource-id command remains queued, so a reattached view sees
     * just that error.
     */
    override fun showError(resourceId: Int) {
        var viewCommand: ViewCommand<BrowserTabsPagerView>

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

    inner class ShowError1Command constructor(val resourceId: Int) : ViewCommand<BrowserTabsPagerView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BrowserTabsPagerView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand constructor(val message: String) : ViewCommand<BrowserTabsPagerView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BrowserTabsPagerView) {
            view.showError(message)
        }
    }

    inner class ShowContextMenuCommand constructor(val canGoBack: Boolean, val canGoForward: Boolean, val canRefresh: Boolean) : ViewCommand<BrowserTabsPagerView>("showContextMenu", SkipStrategy::class.java) {
        override fun apply(view: BrowserTabsPagerView) {
            view.showContextMenu(canGoBack, canGoForward, canRefresh)
        }
    }

    inner class SetDeleteAllTabsEnabledCommand constructor(val enable: Boolean) : ViewCommand<BrowserTabsPagerView>("setDeleteAllTabsEnabled", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BrowserTabsPagerView) {
            view.setDeleteAllTabsEnabled(enable)
        }
    }

    /**
     * AddToEndSingleStrategy leaves this command queued even after a view has shown it, so a view
     * that attaches again is asked to show the confirmation again.
     */
    inner class ShowAllTabsCloseConfirmationCommand : ViewCommand<BrowserTabsPagerView>("showAllTabsCloseConfirmation", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BrowserTabsPagerView) {
            view.showAllTabsCloseConfirmation()
        }
    }

}
