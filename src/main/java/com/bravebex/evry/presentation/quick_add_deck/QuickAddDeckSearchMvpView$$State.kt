/*
 * Moxy view state standing between the presenter and the fragment. Every view call becomes a
 * command object that is recorded in mViewCommands and then forwarded to each attached view. Each
 * method keeps the same order: build the command, beforeApply, call every view in mViews, then
 * afterApply. With no view attached, a method returns right after beforeApply, so the command
 * waits for the next view that attaches. Each command class names its strategy: AddToEndSingle
 * keeps only the latest command of its kind, and OneExecution drops the command once it has run.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData

// Generated code
class `QuickAddDeckSearchMvpView$$State` : MvpViewState<QuickAddDeckSearchMvpView>(), QuickAddDeckSearchMvpView {
    override fun showSources(results: List<SourceDomainData>, total: Int) {
        val showSourcesCommand = ShowSourcesCommand(results, total)
        mViewCommands.beforeApply(showSourcesCommand)

        // Without views the command stays queued for replay on attach, and afterApply is skipped,
        // so a one-execution command is not removed yet.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showSources(results, total)
        }

        // afterApply lets the strategy discard commands that must not be replayed, such as
        // showEmpty.
        mViewCommands.afterApply(showSourcesCommand)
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

    override fun showProgress() {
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
        val showError1Command = ShowError1Command(resourceId)
        mViewCommands.beforeApply(showError1Command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showError(resourceId)
        }

        mViewCommands.afterApply(showError1Command)
    }

    /**
     * Keeps the list and total so the same call can be replayed to a view that attaches later.
     */
    inner class ShowSourcesCommand(val results: List<SourceDomainData>, val total: Int) :
        ViewCommand<QuickAddDeckSearchMvpView>("showSources", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckSearchMvpView) {
            view.showSources(results, total)
        }
    }

    /**
     * Uses OneExecutionStateStrategy, so a re-attached view does not receive showEmpty a second
     * time.
     */
    inner class ShowEmptyCommand : ViewCommand<QuickAddDeckSearchMvpView>("showEmpty", OneExecutionStateStrategy::class.java) {
        override fun apply(view: QuickAddDeckSearchMvpView) {
            view.showEmpty()
        }
    }

    /**
     * Progress commands use AddToEndSingleStrategy, so only the latest one of each kind is kept
     * for replay.
     */
    inner class ShowProgressCommand : ViewCommand<QuickAddDeckSearchMvpView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckSearchMvpView) {
            view.showProgress()
        }
    }

    inner class HideProgressCommand : ViewCommand<QuickAddDeckSearchMvpView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckSearchMvpView) {
            view.hideProgress()
        }
    }

    inner class ShowErrorCommand(val message: String) : ViewCommand<QuickAddDeckSearchMvpView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckSearchMvpView) {
            view.showError(message)
        }
    }

    /**
     * Both showError overloads share the showError tag; this one carries a string resource id
     * instead of a message.
     */
    inner class ShowError1Command(val resourceId: Int) : ViewCommand<QuickAddDeckSearchMvpView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckSearchMvpView) {
            view.showError(resourceId)
        }
    }
}
