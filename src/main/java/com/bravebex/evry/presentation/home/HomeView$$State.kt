/*
 * Records every HomeView call as a command object and forwards it to whichever HomeView instances
 * are currently attached, so a presenter can call the view at any time. Each method builds its
 * command and hands it to mViewCommands.beforeApply, where the command's strategy can queue or
 * drop it. It then applies the call directly to each attached view and calls afterApply. The inner
 * command classes replay the same call on a view later, when the library restores state to a newly
 * attached view. Which calls survive a detach depends on the strategy class each command names.
 */
package com.bravebex.evry.presentation.home

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.bravebex.flat.models.DeckUiModel

class `HomeView$$State`: MvpViewState<HomeView>(), HomeView {
    override fun setItems(decks: List<DeckUiModel>) {
        val command = SetItemsCommand(decks)
        // beforeApply runs even when no view is attached, so with AddToEndSingleStrategy the list
        // is queued, replacing an earlier queued command of the same type, and a view that
        // attaches later still receives the latest decks.
        mViewCommands.beforeApply(command)

        // With no attached view nothing is drawn now and afterApply is skipped, so commands whose
        // strategy removes them after execution stay queued until a view is present.
        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).setItems(decks)
            }
            // afterApply is called once for the whole loop, not once per view, after every
            // attached view has received the call.
            mViewCommands.afterApply(command)
        }
    }

    override fun clearAdapterState() {
        val command = ClearAdapterStateCommand()
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).clearAdapterState()
            }
            mViewCommands.afterApply(command)
        }
    }

    override fun showTopSnackBar(isError: Boolean, resourceId: Int) {
        val command = ShowTopSnackBarCommand(isError, resourceId)
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).showTopSnackBar(isError, resourceId)
            }
            mViewCommands.afterApply(command)
        }
    }

    override fun showProgress() {
        // showProgress uses SkipStrategy, so it is never replayed: a view attaching after this
        // call shows no progress, while the matching hideProgress below is queued and replayed.
        val command = ShowProgressCommand()
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).showProgress()
            }
            mViewCommands.afterApply(command)
        }
    }

    override fun hideProgress() {
        // Queued with AddToEndSingleStrategy, so a re-attached view receives hideProgress even
        // though it never saw the showProgress that preceded it.
        val command = HideProgressCommand()
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).hideProgress()
            }
            mViewCommands.afterApply(command)
        }
    }

    override fun showLinkingAccountsDialog() {
        val command = ShowLinkingAccountsDialogCommand()
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).showLinkingAccountsDialog()
            }
            mViewCommands.afterApply(command)
        }
    }

    override fun showSurveyDialog() {
        val command = ShowSurveyDialogCommand()
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).showSurveyDialog()
            }
            mViewCommands.afterApply(command)
        }
    }

    override fun showRateDialog() {
        // With OneExecutionStateStrategy the command waits in the queue if no view is attached and
        // is removed after it has run, so recreating the view does not show the rate dialog again.
        val command = ShowRateDialogCommand()
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).showRateDialog()
            }
            mViewCommands.afterApply(command)
        }
    }

    override fun showContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean) {
        val command = ShowContextMenuCommand(canGoBack, canGoForward, canRefresh)
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).showContextMenu(canGoBack, canGoForward, canRefresh)
            }
            mViewCommands.afterApply(command)
        }
    }

    override fun showNoConnectionError() {
        val command = ShowNoConnectionErrorCommand()
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).showNoConnectionError()
            }
            mViewCommands.afterApply(command)
        }
    }

    override fun showError(message: String) {
        val command = ShowErrorCommand(message)
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).showError(message)
            }
            mViewCommands.afterApply(command)
        }
    }

    override fun showError(resourceId: Int) {
        // The resource-id overload needs its own command class, ShowError1Command, because each
        // command stores only the arguments of its own overload; both classes are registered under
        // the same showError tag.
        val command = ShowError1Command(resourceId)
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews!!.isEmpty()) {
            for (view in mViews!!) {
                (view as HomeView).showError(resourceId)
            }
            mViewCommands.afterApply(command)
        }
    }

    /**
     * Replays showError(resourceId) when view state is restored; the first constructor argument is
     * the tag and the second is the strategy class that decides how the command is queued.
     */
    inner class ShowError1Command(val resourceId: Int): ViewCommand<HomeView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand(val message: String): ViewCommand<HomeView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.showError(message)
        }
    }

    /**
     * SkipStrategy commands such as this one reach only the views attached at call time and are
     * otherwise lost.
     */
    inner class ShowNoConnectionErrorCommand: ViewCommand<HomeView>("showNoConnectionError", SkipStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.showNoConnectionError()
        }
    }

    inner class ShowContextMenuCommand(val canGoBack: Boolean, val canGoForward: Boolean, val canRefresh: Boolean): ViewCommand<HomeView>("showContextMenu", SkipStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.showContextMenu(canGoBack, canGoForward, canRefresh)
        }
    }

    inner class ShowRateDialogCommand: ViewCommand<HomeView>("showRateDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.showRateDialog()
        }
    }

    inner class ShowSurveyDialogCommand: ViewCommand<HomeView>("showSurveyDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.showSurveyDialog()
        }
    }

    inner class ShowLinkingAccountsDialogCommand: ViewCommand<HomeView>("showLinkingAccountsDialog", SkipStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.showLinkingAccountsDialog()
        }
    }

    inner class HideProgressCommand: ViewCommand<HomeView>("hideProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressCommand: ViewCommand<HomeView>("showProgress", SkipStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.showProgress()
        }
    }

    inner class ShowTopSnackBarCommand(val isError: Boolean, val resourceId: Int): ViewCommand<HomeView>("showTopSnackBar", SkipStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.showTopSnackBar(isError, resourceId)
        }
    }

    inner class ClearAdapterStateCommand: ViewCommand<HomeView>("clearAdapterState", AddToEndSingleStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.clearAdapterState()
        }
    }

    /**
     * Keeps the list it was given and passes that same list to setItems on replay, so a restored
     * view shows the last decks that were set.
     */
    inner class SetItemsCommand(val decks: List<DeckUiModel>): ViewCommand<HomeView>("setItems", AddToEndSingleStrategy::class.java) {
        override fun apply(view: HomeView) {
            view.setItems(decks)
        }
    }
}
