/*
 * Implements TextListView as a Moxy view state that records every view call as a command and
 * forwards it to the views attached now. Each method runs the same steps: build the command, let
 * its strategy place it in the queue with beforeApply, stop if no view is attached, call the same
 * method on each view, then afterApply. The strategy on each command class decides what a
 * returning view replays: setItems restarts the queue, addItems pages pile up, captcha, connection
 * and internal errors run once, and the rest keep only their latest copy.
 */
package com.bravebex.evry.presentation.search.tab.text

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.bravebex.evry.model.data.remote.data.result.TextSearchResult

/**
 * Each call is stored as a command and forwarded to every attached view, so a view that attaches
 * later gets the queued state replayed.
 */
class `TextListView$$State` :
        MvpViewState<TextListView>(), TextListView {

    /**
     * Example: showProgress, setItems(a, 40), addItems(b, 40), hideProgress leaves the queue as
     * setItems, addItems, hideProgress, because setItems wiped the earlier showProgress. A newly
     * attached view replays those three in that order.
     */
    override fun setItems(items: List<TextSearchResult>, total: Int) {
        val command = SetItemsCommand(items, total)
        // Queued before the view check, so a call made while no view is attached is still kept for
        // replay.
        mViewCommands.beforeApply(command)

        // With no view attached nothing is applied and afterApply is skipped, so the command waits
        // in the queue.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        // Views are called directly with the arguments, not through command.apply. Both paths
        // reach the same view method, so they must stay in step if the signature changes.
        for (view in mViews) {
            view.setItems(items, total)
        }

        // Runs only once attached views have applied it. One-execution commands leave the queue
        // here, which is why they are shown only once.
        mViewCommands.afterApply(command)
    }

    /**
     * Each call adds one more queued page and nothing trims them, so the queue grows by one
     * command per page until the next setItems clears it. A list built from many pages is replayed
     * page by page.
     */
    override fun addItems(items: List<TextSearchResult>, total: Int) {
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
     * Captcha errors use the one-execution strategy. They are kept until a view receives them and
     * are then dropped.
     */
    override fun showCaptchaError(captchaQuery: String) {
        val command = ShowCaptchaErrorCommand(captchaQuery)
        // A one-execution command is added on every call, so two captcha errors raised while no
        // view is attached are both queued and both shown on attach.
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showCaptchaError(captchaQuery)
        }

        // The captcha command leaves the queue here, after the attached views have shown it. If
        // the method returned early, the command stays queued until a view attaches and replays
        // it.
        mViewCommands.afterApply(command)
    }


    /**
     * Under add-to-end-single a repeated reset drops the older queued copy and adds the new one at
     * the end. A returning view therefore scrolls back once, after the commands queued before the
     * latest reset.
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
     * Shown once like the captcha error. It takes no argument, so every queued copy is the same,
     * and a returning view sees it once for each call it missed.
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
     * showEmpty, showEmptyKeyword and hideResults are separate command classes, so queuing one
     * does not remove the others. A returning view replays each one at the position of its latest
     * call.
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
     * Enable and disable are separate commands that both stay queued. Example: enable, disable,
     * enable leaves disable then enable in the queue, since the second enable replaced the first,
     * so replay ends with swipe enabled.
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
     * Like the swipe pair, showProgress and hideProgress do not replace each other. Whichever of
     * the two sits later in the queue decides whether a returning view ends with progress visible.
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
     * The message is kept in the command so the replay shows the same text. An earlier
     * ShowErrorCommand is dropped from the queue when this one is added.
     */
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

    override fun showError(resourceId: Int) {
        // The resource-id overload needs its own command class, since two classes cannot share one
        // name.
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
     * Shares the "showError" tag with ShowErrorCommand. Under add-to-end-single either overload
     * replaces the other's queued command, so only the latest error is replayed.
     */
    inner class ShowError1Command(val resourceId: Int) : ViewCommand<TextListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand(val message: String) : ViewCommand<TextListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.showError(message)
        }
    }

    /**
     * Replay order against ShowProgressCommand, not replacement, decides the final progress state
     * of a returning view.
     */
    inner class HideProgressCommand : ViewCommand<TextListView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressCommand : ViewCommand<TextListView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.showProgress()
        }
    }

    inner class DisableSwipeToRefreshCommand : ViewCommand<TextListView>("disableSwipeToRefresh", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.disableSwipeToRefresh()
        }
    }

    /**
     * Like HideProgressCommand, this command and DisableSwipeToRefreshCommand only replace queued
     * copies of themselves.
     */
    inner class EnableSwipeToRefreshCommand : ViewCommand<TextListView>("enableSwipeToRefresh", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.enableSwipeToRefresh()
        }
    }

    inner class HideResultsCommand : ViewCommand<TextListView>("hideResults", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.hideResults()
        }
    }

    inner class ShowEmptyKeywordCommand : ViewCommand<TextListView>("showEmptyKeyword", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.showEmptyKeyword()
        }
    }

    /**
     * Kept until a later showEmpty replaces it or setItems clears the queue, so a returning view
     * still sees the empty state.
     */
    inner class ShowEmptyCommand : ViewCommand<TextListView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.showEmpty()
        }
    }

    /**
     * One-execution rather than add-to-end-single, so a view that attaches late receives it once
     * and never again.
     */
    inner class ShowInternalErrorCommand : ViewCommand<TextListView>("showInternalError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.showInternalError()
        }
    }

    /**
     * Carries no data. Each call queues one more copy, which stays until an attached view has run
     * it.
     */
    inner class ShowConnectionErrorCommand : ViewCommand<TextListView>("showConnectionError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.showConnectionError()
        }
    }

    /**
     * A reset queued before later addItems commands runs before those pages are replayed.
     */
    inner class ResetSearchListScrollCommand : ViewCommand<TextListView>("resetSearchListScroll", AddToEndSingleStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.resetSearchListScroll()
        }
    }

    /**
     * The captcha query travels with the command, so a view that attaches after the call still
     * receives the query.
     */
    inner class ShowCaptchaErrorCommand(val captchaQuery: String) : ViewCommand<TextListView>("showCaptchaError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.showCaptchaError(captchaQuery)
        }
    }

    /**
     * Add-to-end keeps every page. A returning view receives setItems followed by each addItems
     * in order.
     */
    inner class AddItemsCommand(val items: List<TextSearchResult>, val total: Int) : ViewCommand<TextListView>("addItems", AddToEndStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.addItems(items, total)
        }
    }

    /**
     * Single-state clears the whole queue before adding this command. Earlier progress, error or
     * page commands are not replayed after a new list.
     */
    inner class SetItemsCommand(val items: List<TextSearchResult>, val total: Int) : ViewCommand<TextListView>("setItems", SingleStateStrategy::class.java) {
        override fun apply(view: TextListView) {
            view.setItems(items, total)
        }
    }


}
