/*
 * Implements BottomNavigationMvpView for the presenter side. Each call is wrapped in a command,
 * handed to the queue, then applied directly to every attached view and reported back. The queue
 * keeps commands for views that attach later according to each command's strategy. Most commands
 * here use AddToEndSingleStrategy, which keeps only the latest command per tag at the end of the
 * queue. manageBottomBarHeight uses OneExecutionStateStrategy and is dropped after one delivery.
 * The show and hide calls for the unread count have different tags, so their order in the queue
 * decides the final state on replay.
 */
package com.bravebex.evry.presentation.navigation

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

/**
 * Records the bottom bar commands so a view that attaches later is brought up to date.
 */
class `BottomNavigationMvpView$$State` : MvpViewState<BottomNavigationMvpView>(), BottomNavigationMvpView {

    /**
     * A null screenKey is passed through as is. After several calls, only the last tab choice is
     * kept for replay.
     */
    override fun selectTab(screenKey: String?) {
        var viewCommand: ViewCommand<BottomNavigationMvpView>

        viewCommand = SelectTabCommand(screenKey)

        // Queued before the view check, so the command is kept even when nothing is attached.
        mViewCommands.beforeApply(viewCommand)

        // Returning here skips afterApply, so a one-execution command stays queued until a view
        // actually receives it.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        // Attached views are called directly; command.apply is used only when replaying to a newly
        // attached view.
        for (view in mViews) {
            view.selectTab(screenKey)
        }

        // For the height command this removes it from the queue once delivered; for the
        // AddToEndSingle commands it changes nothing.
        mViewCommands.afterApply(viewCommand)
    }

    /**
     * The counter text is shown exactly as given, and a later value replaces the earlier one in
     * the queue.
     */
    override fun showBrowserTabsCounter(count: String) {
        var viewCommand: ViewCommand<BottomNavigationMvpView>

        viewCommand = ShowBrowserTabsCounterCommand(count)

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showBrowserTabsCounter(count)
        }

        mViewCommands.afterApply(viewCommand)
    }

    /**
     * Worked example: show("3") then hide leaves [show "3", hide] in the queue, so replay ends
     * hidden. A later show("5") moves to the end as [hide, show "5"], so replay ends with "5"
     * visible.
     */
    override fun showUnreadUserEventsCount(count: String) {
        var viewCommand: ViewCommand<BottomNavigationMvpView>

        viewCommand = ShowUnreadUserEventsCountCommand(count)

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showUnreadUserEventsCount(count)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun hideUnreadUserEventsCount() {
        var viewCommand: ViewCommand<BottomNavigationMvpView>

        viewCommand = HideUnreadUserEventsCountCommand()

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideUnreadUserEventsCount()
        }

        mViewCommands.afterApply(viewCommand)
    }

    /**
     * Delivered once: if no view is attached, it waits for the next attach, then leaves the queue
     * and is not replayed again.
     */
    override fun manageBottomBarHeight(toHide: Boolean) {
        var viewCommand: ViewCommand<BottomNavigationMvpView>

        viewCommand = ManageBottomBarHeightCommand(toHide)

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.manageBottomBarHeight(toHide)
        }

        mViewCommands.afterApply(viewCommand)
    }

    /**
     * The text and resource overloads share the "showError" tag, so either one replaces the other
     * and only the last error is replayed.
     */
    override fun showError(message: String) {
        var viewCommand: ViewCommand<BottomNavigationMvpView>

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
        var viewCommand: ViewCommand<BottomNavigationMvpView>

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

    inner class ShowError1Command constructor(val resourceId: Int) : ViewCommand<BottomNavigationMvpView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BottomNavigationMvpView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand constructor(val message: String) : ViewCommand<BottomNavigationMvpView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BottomNavigationMvpView) {
            view.showError(message)
        }
    }

    /**
     * toHide is captured when the call is made, so a delayed delivery applies that call's value
     * and not a later one.
     */
    inner class ManageBottomBarHeightCommand constructor(val toHide: Boolean) : ViewCommand<BottomNavigationMvpView>("manageBottomBarHeight", OneExecutionStateStrategy::class.java) {
        override fun apply(view: BottomNavigationMvpView) {
            view.manageBottomBarHeight(toHide)
        }
    }

    inner class HideUnreadUserEventsCountCommand : ViewCommand<BottomNavigationMvpView>("hideUnreadUserEventsCount", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BottomNavigationMvpView) {
            view.hideUnreadUserEventsCount()
        }
    }

    inner class ShowUnreadUserEventsCountCommand constructor(val count: String) : ViewCommand<BottomNavigationMvpView>("showUnreadUserEventsCount", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BottomNavigationMvpView) {
            view.showUnreadUserEventsCount(count)
        }
    }

    inner class ShowBrowserTabsCounterCommand constructor(val count: String) : ViewCommand<BottomNavigationMvpView>("showBrowserTabsCounter", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BottomNavigationMvpView) {
            view.showBrowserTabsCounter(count)
        }
    }

    /**
     * Holds the nullable key, so a replay can also select with null.
     */
    inner class SelectTabCommand constructor(val screenKey: String?) : ViewCommand<BottomNavigationMvpView>("selectTab", AddToEndSingleStrategy::class.java) {
        override fun apply(view: BottomNavigationMvpView) {
            view.selectTab(screenKey)
        }
    }

}
