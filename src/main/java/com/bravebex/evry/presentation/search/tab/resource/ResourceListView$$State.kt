/*
 * Sits between ResourceListPresenter and its views. Each ResourceListView call is wrapped in a
 * command, recorded in mViewCommands through beforeApply, forwarded to every attached view, and
 * then passed to afterApply. When no view is attached, the method returns after beforeApply. The
 * command then stays recorded and is replayed to a view that attaches later, according to its
 * strategy. SingleStateStrategy governs setItems, OneExecutionStateStrategy the two error signals,
 * and AddToEndSingleStrategy all the rest.
 */
package com.bravebex.evry.presentation.search.tab.resource

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.bravebex.flat.components.SearchItemWrapper

class `ResourceListView$$State` : MvpViewState<ResourceListView>(), ResourceListView {
    override fun setItems(items: List<SearchItemWrapper>, total: Int) {
        val setItemsCommand = SetItemsCommand(items, total)
        // beforeApply runs first so the command is recorded even when no view is attached yet.
        mViewCommands.beforeApply(setItemsCommand)

        // With no attached view only the recorded command remains; afterApply is skipped until a
        // view attaches and receives the replay.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.setItems(items, total)
        }

        // afterApply runs only after every attached view has received the call.
        mViewCommands.afterApply(setItemsCommand)
    }

    override fun addItems(items: List<SearchItemWrapper>, total: Int) {
        // Same record-then-forward sequence as setItems, carrying the page items and the running
        // total.
        val addItemsCommand = AddItemsCommand(items, total)
        mViewCommands.beforeApply(addItemsCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.addItems(items, total)
        }

        mViewCommands.afterApply(addItemsCommand)
    }

    override fun resetSearchListScroll() {
        // Scroll reset is recorded like any other command, so a view attaching later is also
        // scrolled back.
        val resetSearchListScrollCommand = ResetSearchListScrollCommand()
        mViewCommands.beforeApply(resetSearchListScrollCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.resetSearchListScroll()
        }

        mViewCommands.afterApply(resetSearchListScrollCommand)
    }

    override fun showConnectionError() {
        // Connection errors use a one-execution strategy, so afterApply drops the command and a
        // re-attached view does not see the error again.
        val showConnectionErrorCommand = ShowConnectionErrorCommand()
        mViewCommands.beforeApply(showConnectionErrorCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showConnectionError()
        }

        mViewCommands.afterApply(showConnectionErrorCommand)
    }

    override fun showInternalError() {
        // Same one-time delivery as showConnectionError; the presenter sends this when a page load
        // fails.
        val showInternalErrorCommand = ShowInternalErrorCommand()
        mViewCommands.beforeApply(showInternalErrorCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showInternalError()
        }

        mViewCommands.afterApply(showInternalErrorCommand)
    }

    override fun showEmpty() {
        val showEmptyCommand = ShowEmptyCommand()
        mViewCommands.beforeApply(showEmptyCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showEmpty()
        }

        mViewCommands.afterApply(showEmptyCommand)
    }

    override fun showEmptyKeyword() {
        // The presenter sends this when the query is empty and a load returns no items.
        val showEmptyKeywordCommand = ShowEmptyKeywordCommand()
        mViewCommands.beforeApply(showEmptyKeywordCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showEmptyKeyword()
        }

        mViewCommands.afterApply(showEmptyKeywordCommand)
    }

    override fun hideResults() {
        // Used by the pull-to-refresh path before the holder reloads, together with
        // resetSearchListScroll.
        val hideResultsCommand = HideResultsCommand()
        mViewCommands.beforeApply(hideResultsCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideResults()
        }

        mViewCommands.afterApply(hideResultsCommand)
    }

    override fun enableSwipeToRefresh() {
        // Enable and disable are separate commands; the presenter sends one of them on each query
        // change and on first attach.
        val enableSwipeToRefreshCommand = EnableSwipeToRefreshCommand()
        mViewCommands.beforeApply(enableSwipeToRefreshCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.enableSwipeToRefresh()
        }

        mViewCommands.afterApply(enableSwipeToRefreshCommand)
    }

    override fun disableSwipeToRefresh() {
        val disableSwipeToRefreshCommand = DisableSwipeToRefreshCommand()
        mViewCommands.beforeApply(disableSwipeToRefreshCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.disableSwipeToRefresh()
        }

        mViewCommands.afterApply(disableSwipeToRefreshCommand)
    }

    override fun showProgress() {
        // The presenter sends this from several places: the query-change path, the holder's
        // onLoading callback, and first attach when the holder is empty.
        val showProgressCommand = ShowProgressCommand()
        mViewCommands.beforeApply(showProgressCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showProgress()
        }

        mViewCommands.afterApply(showProgressCommand)
    }

    override fun hideProgress() {
        // Sent on both load success and load failure, so progress is hidden whatever the result.
        val hideProgressCommand = HideProgressCommand()
        mViewCommands.beforeApply(hideProgressCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideProgress()
        }

        mViewCommands.afterApply(hideProgressCommand)
    }

    override fun showError(message: String) {
        // The text overload builds ShowErrorCommand; the resource-id overload below builds
        // ShowError1Command under the same "showError" tag.
        val showErrorCommand = ShowErrorCommand(message)
        mViewCommands.beforeApply(showErrorCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showError(message)
        }

        mViewCommands.afterApply(showErrorCommand)
    }

    override fun showError(resourceId: Int) {
        val showErrorCommand1 = ShowError1Command(resourceId)
        mViewCommands.beforeApply(showErrorCommand1)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showError(resourceId)
        }

        mViewCommands.afterApply(showErrorCommand1)
    }

    /**
     * SingleStateStrategy clears the recorded commands before keeping this one, so a replay starts
     * from this full list.
     */
    inner class SetItemsCommand(val items: List<SearchItemWrapper>, val total: Int) : ViewCommand<ResourceListView>("setItems", SingleStateStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.setItems(items, total)
        }
    }

    /**
     * Carries one appended page plus the total; it is recorded under AddToEndSingleStrategy,
     * unlike setItems.
     */
    inner class AddItemsCommand(
        val items: List<SearchItemWrapper>,
        val total: Int
    ) : ViewCommand<ResourceListView>("addItems", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.addItems(items, total)
        }
    }

    inner class ResetSearchListScrollCommand : ViewCommand<ResourceListView>("resetSearchListScroll", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.resetSearchListScroll()
        }
    }

    /**
     * OneExecutionStateStrategy: the command is applied once and then removed from the recorded
     * state.
     */
    inner class ShowConnectionErrorCommand : ViewCommand<ResourceListView>("showConnectionError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.showConnectionError()
        }
    }

    inner class ShowInternalErrorCommand : ViewCommand<ResourceListView>("showInternalError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.showInternalError()
        }
    }

    inner class ShowEmptyCommand : ViewCommand<ResourceListView>("showEmpty", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.showEmpty()
        }
    }

    inner class ShowEmptyKeywordCommand : ViewCommand<ResourceListView>("showEmptyKeyword", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.showEmptyKeyword()
        }
    }

    inner class HideResultsCommand : ViewCommand<ResourceListView>("hideResults", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.hideResults()
        }
    }

    inner class EnableSwipeToRefreshCommand : ViewCommand<ResourceListView>("enableSwipeToRefresh", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.enableSwipeToRefresh()
        }
    }

    inner class DisableSwipeToRefreshCommand : ViewCommand<ResourceListView>("disableSwipeToRefresh", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.disableSwipeToRefresh()
        }
    }

    /**
     * Progress show and hide are distinct commands, so the order in which they were recorded
     * decides what a replayed view ends up showing.
     */
    inner class ShowProgressCommand : ViewCommand<ResourceListView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.showProgress()
        }
    }

    inner class HideProgressCommand : ViewCommand<ResourceListView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.hideProgress()
        }
    }

    inner class ShowErrorCommand(
        val message: String
    ) : ViewCommand<ResourceListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.showError(message)
        }
    }

    /**
     * Shares the "showError" tag with ShowErrorCommand but carries a resource id instead of text.
     */
    inner class ShowError1Command(
        val resourceId: Int
    ) : ViewCommand<ResourceListView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ResourceListView) {
            view.showError(resourceId)
        }
    }
}
