/*
 * Records and replays commands for an images search list view. Each ImagesListView call is wrapped
 * in a ViewCommand and offered to the shared mViewCommands queue through beforeApply. It is then
 * forwarded to every view in mViews and passed to afterApply. The queue lets a view that attaches
 * later receive the state again, and each command's strategy decides what stays in it: most
 * commands keep only their latest copy per tag, the two error screens run once, addItems
 * accumulates and setItems resets the queue. Every method calls beforeApply before delivery and
 * afterApply after it, and the strategies rely on both calls.
 */
package com.bravebex.evry.presentation.search.tab.images

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.bravebex.evry.model.data.remote.data.result.ImageSearchResult

/**
 * Because the class is both an MvpViewState and an ImagesListView, a presenter can call it as if
 * it were the view, and each call goes through the queue before any screen sees it.
 */
class `ImagesListView$$State` : MvpViewState<ImagesListView>(), ImagesListView {
    /**
     * The command is queued before the check for views, so the list and total are kept even with
     * no view attached; with SingleStateStrategy it replaces everything queued before it, so a
     * queue of showProgress, addItems(a), addItems(b) becomes just setItems(c).
     */
    override fun setItems(items: List<ImageSearchResult>, total: Int) {
        val command = SetItemsCommand(items, total)
        mViewCommands.beforeApply(command)
        // With no attached view the method returns before afterApply, so the command stays queued
        // for replay on attach; for the one-execution commands this means they wait until a view
        // exists and are dropped only after reaching it.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setItems(items, total)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Earlier addItems commands are not removed, so a view attaching after setItems(a),
     * addItems(b), addItems(c) is replayed all three in order and rebuilds the full list.
     */
    override fun addItems(items: List<ImageSearchResult>, total: Int) {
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

    /**
     * A view that attaches later also gets its scroll reset once, at the point in the queue where
     * the last call landed.
     */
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
     * The afterApply call lets OneExecutionStateStrategy remove this command once it has reached
     * the views, so a recreated view does not show the connection error again.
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
     * Handled like the connection error: delivered once, then dropped from the queue.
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

    /**
     * Enable and disable have different tags, so they never remove each other and the later one
     * wins on replay: after disable then enable the queue replays disable, enable and ends
     * enabled.
     */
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
     * Works like the swipe-to-refresh pair: after showProgress, hideProgress, showProgress the
     * older showProgress is removed, the queue holds hideProgress, showProgress, and a replay ends
     * with progress shown.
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

    /**
     * Shares the showError tag with the Int overload, so a text error replaces a queued resource
     * error and the reverse; only the latest error of either kind is replayed.
     */
    override fun showError(s: String) {
        val command = ShowErrorCommand(s)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showError(s)
        }
        mViewCommands.afterApply(command)
    }

    override fun showError(i: Int) {
        val command = ShowErrorResourceCommand(i)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showError(i)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The first ViewCommand argument is the tag that strategies match commands by, and the class
     * argument picks the strategy; this command replays the Int overload of showError.
     */
    inner class ShowErrorResourceCommand(val resourceId: Int) : ViewCommand<ImagesListView>("showError", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand(val message: String) : ViewCommand<ImagesListView>("showError", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.showError(message)
        }
    }

    inner class HideProgressCommand : ViewCommand<ImagesListView>("hideProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressCommand : ViewCommand<ImagesListView>("showProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.showProgress()
        }
    }

    inner class DisableSwipeToRefreshCommand : ViewCommand<ImagesListView>("disableSwipeToRefresh", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.disableSwipeToRefresh()
        }
    }

    inner class EnableSwipeToRefreshCommand : ViewCommand<ImagesListView>("enableSwipeToRefresh", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.enableSwipeToRefresh()
        }
    }

    inner class HideResultsCommand : ViewCommand<ImagesListView>("hideResults", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.hideResults()
        }
    }

    inner class ShowEmptyKeywordCommand : ViewCommand<ImagesListView>("showEmptyKeyword", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.showEmptyKeyword()
        }
    }

    inner class ShowEmptyCommand : ViewCommand<ImagesListView>("showEmpty", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.showEmpty()
        }
    }

    /**
     * OneExecutionStateStrategy here, unlike the AddToEndSingleStrategy used by most other
     * commands.
     */
    inner class ShowInternalErrorCommand : ViewCommand<ImagesListView>("showInternalError", OneExecutionStateStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.showInternalError()
        }
    }

    inner class ShowConnectionErrorCommand : ViewCommand<ImagesListView>("showConnectionError", OneExecutionStateStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.showConnectionError()
        }
    }

    inner class ResetSearchListScrollCommand : ViewCommand<ImagesListView>("resetSearchListScroll", AddToEndSingleStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.resetSearchListScroll()
        }
    }

    /**
     * Each new batch is appended after the addItems commands queued before it, so every batch
     * stays in the queue.
     */
    inner class AddItemsCommand(val items: List<ImageSearchResult>, val total: Int) : ViewCommand<ImagesListView>("addItems", AddToEndStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.addItems(items, total)
        }
    }

    /**
     * Keeps the list reference and total it was given and passes them unchanged on replay.
     */
    inner class SetItemsCommand(val items: List<ImageSearchResult>, val total: Int) : ViewCommand<ImagesListView>("setItems", SingleStateStrategy::class.java) {

        override fun apply(view: ImagesListView) {
            view.setItems(items, total)
        }
    }
}
