/*
 * Implements VideoListView for video search results as a Moxy view state: every call becomes a
 * command that its strategy queues, and the call is then passed to each attached view. All methods
 * share one sequence: beforeApply, an early return when no view is attached, a direct call on
 * every view, then afterApply. Changing that order changes what a re-attached view sees. setItems
 * restarts the queue, addItems pages accumulate behind it, connection and internal errors are
 * delivered once, and the remaining commands keep their most recent copy.
 */
package com.bravebex.evry.presentation.search.tab.video

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.bravebex.evry.model.data.remote.data.result.VideoSearchResult

/**
 * Stands in for the attached views. Each call is recorded by its command's strategy, so a view
 * attached later, for example after rotation, gets the queued commands replayed.
 */
class `VideoListView$$State` : MvpViewState<VideoListView>(), VideoListView {
    /**
     * Example: setItems(x, 25) followed by addItems(y, 25) and addItems(z, 25) queues three
     * commands. A later setItems(w, 10) removes all three and leaves only itself for replay.
     */
    override fun setItems(items: List<VideoSearchResult>, total: Int) {
        val command = SetItemsCommand(items, total)
        // The command is recorded before the no-view check, so calls made while detached are still
        // replayed on attach.
        mViewCommands.beforeApply(command)

        // With no view attached nothing runs now and afterApply is skipped; the queued command
        // waits for the next view.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.setItems(items, total)
        }

        // afterApply lets the strategy drop the command once it has run; OneExecutionStateStrategy
        // uses this to remove one-off events.
        mViewCommands.afterApply(command)
    }

    /**
     * A page added while no view is attached is still queued, so a view that attaches later
     * receives every page behind the latest setItems.
     */
    override fun addItems(items: List<VideoSearchResult>, total: Int) {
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
     * Repeated resets collapse to one queued command placed at the end, so a returning view
     * scrolls back after the commands queued before it.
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
     * Two calls while no view is attached queue two commands, because one-execution adds without
     * replacing. Both are delivered on attach and then dropped.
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
     * Delivered the same way as the connection error. The two are separate commands and do not
     * replace each other.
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

    /**
     * showEmpty, showEmptyKeyword and hideResults each replace only their own queued copy, so all
     * three may be replayed, in the order of their latest calls.
     */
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
     * Example: disable, enable, disable leaves enable then disable queued, so a returning view
     * ends with swipe-to-refresh disabled.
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

    /**
     * The progress pair stays queued side by side. The one called last ends up later in the queue
     * and wins on replay.
     */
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
     * Only the newest ShowErrorCommand stays queued, and a later setItems clears it along with
     * everything else.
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

    /**
     * Overload that takes an Int, passed on as the resource id.
     */
    override fun showError(i: Int) {
        // The Int goes into ShowError1Command, which keeps it apart from the String overload's
        // command class.
        val command = ShowError1Command(i)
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
     * SingleStateStrategy empties the queue first, so a re-attached view replays this list and
     * nothing queued before it.
     */
    inner class SetItemsCommand(val items: List<VideoSearchResult>, val total: Int) : ViewCommand<VideoListView>("setItems", SingleStateStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.setItems(items, total)
        }
    }

    /**
     * AddToEndStrategy appends after the AddItemsCommands queued before it, so every addItems
     * call stays queued.
     */
    inner class AddItemsCommand(val items: List<VideoSearchResult>, val total: Int) : ViewCommand<VideoListView>("addItems", AddToEndStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.addItems(items, total)
        }
    }

    /**
     * Because this command is add-to-end-single, a newer reset takes it out of its old position in
     * the queue.
     */
    inner class ResetSearchListScrollCommand : ViewCommand<VideoListView>("resetSearchListScroll", AddToEndSingleStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.resetSearchListScroll()
        }
    }

    /**
     * OneExecutionStateStrategy runs this once on an attached view and then drops it, so the error
     * is not shown again after re-attach.
     */
    inner class ShowConnectionErrorCommand : ViewCommand<VideoListView>("showConnectionError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.showConnectionError()
        }
    }

    /**
     * Runs on the first view it reaches, then leaves the queue through afterApply.
     */
    inner class ShowInternalErrorCommand : ViewCommand<VideoListView>("showInternalError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.showInternalError()
        }
    }

    /**
     * Cleared by any later setItems, so the empty state is not replayed over a newer list.
     */
    inner class ShowEmptyCommand : ViewCommand<VideoListView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.showEmpty()
        }
    }

    /**
     * Uses the same strategy as ShowEmptyCommand but is a separate command, so both can be queued
     * at once.
     */
    inner class ShowEmptyKeywordCommand : ViewCommand<VideoListView>("showEmptyKeyword", AddToEndSingleStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.showEmptyKeyword()
        }
    }

    /**
     * Stays queued until a newer hideResults replaces it or a setItems clears the queue.
     */
    inner class HideResultsCommand : ViewCommand<VideoListView>("hideResults", AddToEndSingleStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.hideResults()
        }
    }

    /**
     * Holds no flag. The separate DisableSwipeToRefreshCommand carries the opposite state, so
     * queue order settles which one a view ends on.
     */
    inner class EnableSwipeToRefreshCommand : ViewCommand<VideoListView>("enableSwipeToRefresh", AddToEndSingleStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.enableSwipeToRefresh()
        }
    }

    inner class DisableSwipeToRefreshCommand : ViewCommand<VideoListView>("disableSwipeToRefresh", AddToEndSingleStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.disableSwipeToRefresh()
        }
    }

    /**
     * Paired with HideProgressCommand by queue order only; neither removes the other.
     */
    inner class ShowProgressCommand : ViewCommand<VideoListView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.showProgress()
        }
    }

    inner class HideProgressCommand : ViewCommand<VideoListView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.hideProgress()
        }
    }

    /**
     * Keeps the message for replay until a newer ShowErrorCommand or a setItems removes it.
     */
    inner class ShowErrorCommand(val message: String) : ViewCommand<VideoListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.showError(message)
        }
    }

    /**
     * Shares the "showError" tag with ShowErrorCommand; the class name differs only to tell the
     * two overloads apart.
     */
    inner class ShowError1Command(val resourceId: Int) : ViewCommand<VideoListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: VideoListView) {
            view.showError(resourceId)
        }
    }
}
