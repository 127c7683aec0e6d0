/*
 * Records every SourcesMvpView call as a command object in the view command queue and forwards it
 * to each attached view, so a view that attaches later can have the stored commands replayed
 * through their apply methods. Every public method follows the same order: build the command, pass
 * it to beforeApply, return early when no view is attached, call the matching method on each view,
 * then call afterApply. The inner command classes capture the call's arguments and carry
 * AddToEndSingleStrategy, which governs how repeated commands of one kind are kept in the queue.
 */
package com.bravebex.evry.presentation.sources

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.bravebex.networking.services.models.sources.SourceModel

class `SourcesMvpView$$State` : MvpViewState<SourcesMvpView>(), SourcesMvpView {

    override fun showSources(results: List<SourceModel>, total: Int) {
        val command = ShowSourcesCommand(results, total)
        // The command is queued before the empty-view check, so the call is kept even when no view
        // is attached yet and can be replayed on attach.
        mViewCommands.beforeApply(command)

        // With no attached view the method stops here, and afterApply is skipped because no view
        // received the call.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showSources(results, total)
        }

        // Runs only after every attached view has handled the call, letting the strategy update
        // the queue once delivery is done.
        mViewCommands.afterApply(command)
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
        val command = ShowErrorResourceCommand(resourceId)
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
     * Keeps the list reference and total exactly as passed, so apply hands the same values to a
     * view that attaches later.
     */
    inner class ShowSourcesCommand(
        val results: List<SourceModel>,
        val total: Int
    ) : ViewCommand<SourcesMvpView>("showSources", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SourcesMvpView) {
            view.showSources(results, total)
        }
    }

    inner class ShowProgressCommand : ViewCommand<SourcesMvpView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SourcesMvpView) {
            view.showProgress()
        }
    }

    inner class HideProgressCommand : ViewCommand<SourcesMvpView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SourcesMvpView) {
            view.hideProgress()
        }
    }

    inner class ShowErrorCommand(val message: String) :
        ViewCommand<SourcesMvpView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SourcesMvpView) {
            view.showError(message)
        }
    }

    /**
     * Uses the same "showError" tag as ShowErrorCommand but carries a resource id instead of
     * message text.
     */
    inner class ShowErrorResourceCommand(val resourceId: Int) :
        ViewCommand<SourcesMvpView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SourcesMvpView) {
            view.showError(resourceId)
        }
    }

}
