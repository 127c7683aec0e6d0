/*
 * Stands between the presenter and its views. Each method wraps the call in a command, lets the
 * command queue record it, forwards it to every attached view and then marks it applied. All three
 * commands use AddToEndSingleStrategy, so the queue keeps only the latest command of each class. A
 * view that attaches later gets the stored commands replayed through apply.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.bravebex.networking.services.models.sources.SourceModel

class `QuickAddDeckSourceDomainSourcesView$$State` : MvpViewState<QuickAddDeckSourceDomainSourcesView>(), QuickAddDeckSourceDomainSourcesView {

    override fun showSources(results: List<SourceModel>) {
        val command = ShowSourcesCommand(results)
        mViewCommands.beforeApply(command)

        // With no view attached, the command stays queued and afterApply is skipped. It is
        // delivered when a view attaches.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showSources(results)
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

    override fun showError(resourceId: Int) {
        // ShowError1Command separates the resource-id overload from the message one. Both share
        // the tag showError but are different classes.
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
     * Keeps the list reference given to showSources, and replay passes that same list.
     */
    inner class ShowSourcesCommand(val results: List<SourceModel>) : ViewCommand<QuickAddDeckSourceDomainSourcesView>("showSources", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckSourceDomainSourcesView) {
            view.showSources(results)
        }
    }

    inner class ShowErrorCommand(val message: String) : ViewCommand<QuickAddDeckSourceDomainSourcesView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckSourceDomainSourcesView) {
            view.showError(message)
        }
    }

    inner class ShowError1Command(val resourceId: Int) : ViewCommand<QuickAddDeckSourceDomainSourcesView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: QuickAddDeckSourceDomainSourcesView) {
            view.showError(resourceId)
        }
    }
}
