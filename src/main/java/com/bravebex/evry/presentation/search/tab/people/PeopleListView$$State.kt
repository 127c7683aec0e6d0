/*
 * Moxy view state for the people search tab. Each PeopleListView call from the presenter is
 * wrapped in a ViewCommand, recorded in mViewCommands under that command's strategy, then
 * forwarded to every view in mViews. The recorded queue is what Moxy replays to a view that
 * attaches later, so a recreated screen comes back to the last shown state. Every method keeps the
 * same order: beforeApply, deliver to the attached views, then afterApply. The inner command
 * classes hold the call's arguments and the strategy that decides how the queue changes.
 */
package com.bravebex.evry.presentation.search.tab.people

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.bravebex.evry.model.data.local.entity.UserV2

class `PeopleListView$$State` : MvpViewState<PeopleListView>(), PeopleListView {
    /**
     * beforeApply runs the strategy before any delivery, so the command is recorded even when no
     * view is attached and is replayed on the next attach. Under SetItemsCommand's strategy this
     * step also drops every command queued earlier.
     */
    override fun setItems(items: List<UserV2>, total: Int) {
        val command = SetItemsCommand(items, total)
        mViewCommands.beforeApply(command)

        // With no attached view the method returns before afterApply, so the command stays queued
        // exactly as beforeApply left it. Every method below has the same early return.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.setItems(items, total)
        }

        // afterApply runs only after delivery. Strategies that remove a command once it has been
        // executed do it at this step.
        mViewCommands.afterApply(command)
    }

    override fun addItems(items: List<UserV2>, total: Int) {
        val command = AddItemsCommand(items, total)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.addItems(items, total)
        }

        mViewCommands.afterApply(command)
    }

    override fun resetSearchListScroll() {
        val command = ResetSearchListScrollCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.resetSearchListScroll()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Its command uses OneExecutionStateStrategy, so afterApply removes it once it has been
     * delivered and it is not replayed. If no view is attached, the early return skips afterApply,
     * so it stays queued and reaches the next view that attaches.
     */
    override fun showConnectionError() {
        val command = ShowConnectionErrorCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showConnectionError()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Same one-shot queue behaviour as showConnectionError.
     */
    override fun showInternalError() {
        val command = ShowInternalErrorCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showInternalError()
        }

        mViewCommands.afterApply(command)
    }

    override fun showEmpty() {
        val command = ShowEmptyCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showEmpty()
        }

        mViewCommands.afterApply(command)
    }

    override fun showEmptyKeyword() {
        val command = ShowEmptyKeywordCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showEmptyKeyword()
        }

        mViewCommands.afterApply(command)
    }

    override fun hideResults() {
        val command = HideResultsCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideResults()
        }

        mViewCommands.afterApply(command)
    }

    override fun enableSwipeToRefresh() {
        val command = EnableSwipeToRefreshCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.enableSwipeToRefresh()
        }

        mViewCommands.afterApply(command)
    }

    override fun disableSwipeToRefresh() {
        val command = DisableSwipeToRefreshCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.disableSwipeToRefresh()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * showProgress and hideProgress are separate command classes, so each keeps only its own
     * latest entry and both can sit in the queue at once. The one called last is later in the
     * queue and is applied last on replay.
     */
    override fun showProgress() {
        val command = ShowProgressCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showProgress()
        }

        mViewCommands.afterApply(command)
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideProgress()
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
     * Resource-id overload of showError. It uses its own command class, so it shares the
     * "showError" tag with ShowErrorCommand but is a different type.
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
     * AddToEndSingleStrategy replaces queued commands of the same class. The string error and the
     * resource-id error therefore do not replace each other, and only a later call of the same
     * overload replaces an earlier one.
     */
    inner class ShowError1Command(val resourceId: Int) :
        ViewCommand<PeopleListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand(val message: String) :
        ViewCommand<PeopleListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.showError(message)
        }
    }

    inner class HideProgressCommand :
        ViewCommand<PeopleListView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressCommand :
        ViewCommand<PeopleListView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.showProgress()
        }
    }

    inner class DisableSwipeToRefreshCommand :
        ViewCommand<PeopleListView>("disableSwipeToRefresh", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.disableSwipeToRefresh()
        }
    }

    inner class EnableSwipeToRefreshCommand :
        ViewCommand<PeopleListView>("enableSwipeToRefresh", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.enableSwipeToRefresh()
        }
    }

    inner class HideResultsCommand :
        ViewCommand<PeopleListView>("hideResults", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.hideResults()
        }
    }

    inner class ShowEmptyKeywordCommand :
        ViewCommand<PeopleListView>("showEmptyKeyword", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.showEmptyKeyword()
        }
    }

    inner class ShowEmptyCommand :
        ViewCommand<PeopleListView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.showEmpty()
        }
    }

    inner class ShowInternalErrorCommand :
        ViewCommand<PeopleListView>("showInternalError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.showInternalError()
        }
    }

    inner class ShowConnectionErrorCommand :
        ViewCommand<PeopleListView>("showConnectionError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.showConnectionError()
        }
    }

    /**
     * Under AddToEndSingleStrategy the latest reset stays queued, so a view that attaches later
     * also has its scroll reset on replay.
     */
    inner class ResetSearchListScrollCommand :
        ViewCommand<PeopleListView>("resetSearchListScroll", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.resetSearchListScroll()
        }
    }

    /**
     * AddToEndStrategy keeps every "addItems" command in order. A newly attached view replays
     * each page's items on top of whatever setItems left queued.
     */
    inner class AddItemsCommand(val items: List<UserV2>, val total: Int) :
        ViewCommand<PeopleListView>("addItems", AddToEndStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.addItems(items, total)
        }
    }

    /**
     * SingleStateStrategy clears the whole queue before adding this command. For example, after
     * setItems, addItems, addItems, a second setItems leaves only itself in the queue, and any
     * earlier progress or error commands are dropped as well.
     */
    inner class SetItemsCommand(val items: List<UserV2>, val total: Int) :
        ViewCommand<PeopleListView>("setItems", SingleStateStrategy::class.java) {
        override fun apply(view: PeopleListView) {
            view.setItems(items, total)
        }
    }
}
