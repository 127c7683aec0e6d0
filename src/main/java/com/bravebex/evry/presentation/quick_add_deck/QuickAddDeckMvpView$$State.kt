/*
 * Sits between QuickAddDeckPresenter and the QuickAddDeckMvpView instances attached to it. Each
 * method wraps its arguments in a ViewCommand and records it in mViewCommands. It then calls the
 * same method on every view in mViews and finishes with afterApply. Every command here uses
 * AddToEndSingleStrategy, so the queue keeps only the latest command of each kind, moved to the
 * end, for replay onto a view that attaches later.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.bravebex.networking.services.models.sources.SourceModel

/**
 * Records the quick add deck commands so a view that attaches later is brought up to date.
 */
class `QuickAddDeckMvpView$$State` : MvpViewState<QuickAddDeckMvpView>(), QuickAddDeckMvpView {

    override fun showProgress() {
        var viewCommand: ViewCommand<QuickAddDeckMvpView>

        viewCommand = ShowProgressCommand()

        // The command is recorded before the view check, so it stays queued and replays even when
        // no view is attached now.
        mViewCommands.beforeApply(viewCommand)

        // With no view attached the method returns here, and afterApply is skipped for this
        // command.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showProgress()
        }

        // The strategy acts only after every attached view has received the call.
        mViewCommands.afterApply(viewCommand)
    }

    override fun hideProgress() {
        var viewCommand: ViewCommand<QuickAddDeckMvpView>

        viewCommand = HideProgressCommand()

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideProgress()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showSources(sources: List<SourceModel>, total: Int) {
        var viewCommand: ViewCommand<QuickAddDeckMvpView>

        // The command keeps the list reference it was given, so replay shows that same list
        // object.
        viewCommand = ShowSourcesCommand(sources, total)

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showSources(sources, total)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showNoConnectionError() {
        var viewCommand: ViewCommand<QuickAddDeckMvpView>

        viewCommand = ShowNoConnectionErrorCommand()

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showNoConnectionError()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showError(message: String) {
        var viewCommand: ViewCommand<QuickAddDeckMvpView>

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
        var viewCommand: ViewCommand<QuickAddDeckMvpView>

        // The resource-id overload needs its own command class because the command replays through
        // the overload matching its stored argument type.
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
     * Replays a string-resource error, so the view resolves the text itself.
     */
    inner class ShowError1Command constructor(val resourceId: Int) : ViewCommand<QuickAddDeckMvpView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckMvpView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand constructor(val message: String) : ViewCommand<QuickAddDeckMvpView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckMvpView) {
            view.showError(message)
        }
    }

    inner class ShowNoConnectionErrorCommand : ViewCommand<QuickAddDeckMvpView>("showNoConnectionError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckMvpView) {
            view.showNoConnectionError()
        }
    }

    /**
     * Holds both arguments so a reattached view receives the same sources and total.
     */
    inner class ShowSourcesCommand constructor(val sources: List<SourceModel>, val total: Int) : ViewCommand<QuickAddDeckMvpView>("showSources", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckMvpView) {
            view.showSources(sources, total)
        }
    }

    /**
     * Show and hide progress are separate kinds, so both stay queued. After showProgress then
     * hideProgress the queue ends with hide, and replay leaves the view's progress hidden.
     */
    inner class HideProgressCommand : ViewCommand<QuickAddDeckMvpView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckMvpView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressCommand : ViewCommand<QuickAddDeckMvpView>("showProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckMvpView) {
            view.showProgress()
        }
    }

}
