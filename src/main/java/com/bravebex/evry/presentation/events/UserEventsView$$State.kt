/*
 * Records each UserEventsView call made on it as a command object and passes the call on to every
 * attached view, so that Moxy can replay the recorded calls to a view that attaches later. Each
 * override builds its command, hands it to mViewCommands.beforeApply, where the command's strategy
 * decides whether it stays queued, then calls the same method on each attached view and finally
 * calls afterApply. The inner command classes hold the arguments together with a tag and a
 * strategy class. Commands with the same tag and an AddToEndSingleStrategy replace one another in
 * the queue, so only the latest of them is replayed.
 */
package com.bravebex.evry.presentation.events

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.bravebex.evry.model.data.local.entity.UserEvent

class `UserEventsView$$State` : MvpViewState<UserEventsView>(), UserEventsView {

    /**
     * All overrides follow this order: beforeApply comes first, so the command is queued even when
     * no view is attached. Under AddToEndSingleStrategy, any earlier showLoading entry is dropped
     * and this one is appended at the end.
     */
    override fun showLoading() {
        var showLoadingCommand: ShowLoadingCommand = ShowLoadingCommand()
        mViewCommands.beforeApply(showLoadingCommand)

        // With no attached view the method returns before afterApply, and the queued command waits
        // to be replayed when a view attaches.
        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showLoading()
        }

        // afterApply runs only after the views have executed the call. For one-execution commands,
        // this is where the library removes them from the queue.
        mViewCommands.afterApply(showLoadingCommand)
    }

    /**
     * hideLoading has its own tag, so the queue can hold both the last showLoading and the last
     * hideLoading. Replay runs them in queue order: after showLoading and then hideLoading, the
     * queue is [showLoading, hideLoading], and a newly attached view ends up hidden.
     */
    override fun hideLoading() {
        var hideLoadingCommand: HideLoadingCommand = HideLoadingCommand()
        mViewCommands.beforeApply(hideLoadingCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.hideLoading()
        }

        mViewCommands.afterApply(hideLoadingCommand)
    }

    /**
     * The command keeps the events list it was given and passes it again on replay. A later
     * showItems call replaces it, so only the newest list is replayed.
     */
    override fun showItems( events: List<UserEvent>) {
        var showItemsCommand: ShowItemsCommand = ShowItemsCommand(events)
        mViewCommands.beforeApply(showItemsCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showItems(events)
        }

        mViewCommands.afterApply(showItemsCommand)
    }

    override fun stopLoadingWithoutChanges() {
        var stopLoadingWithoutChangesCommand: StopLoadingWithoutChangesCommand = StopLoadingWithoutChangesCommand()
        mViewCommands.beforeApply(stopLoadingWithoutChangesCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.stopLoadingWithoutChanges()
        }

        mViewCommands.afterApply(stopLoadingWithoutChangesCommand)
    }

    /**
     * For example, showHasMore(true) followed by showHasMore(false) leaves only the false command
     * queued, so a view attaching later sees false.
     */
    override fun showHasMore( hasMore: Boolean) {
        var showHasMoreCommand: ShowHasMoreCommand = ShowHasMoreCommand(hasMore)
        mViewCommands.beforeApply(showHasMoreCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showHasMore(hasMore)
        }

        mViewCommands.afterApply(showHasMoreCommand)
    }

    /**
     * One-execution: with no view attached, the command waits in the queue, runs on the first view
     * that attaches, and is then removed by afterApply, so it takes effect only once.
     */
    override fun showProfile( profileId: String) {
        var showProfileCommand: ShowProfileCommand = ShowProfileCommand(profileId)
        mViewCommands.beforeApply(showProfileCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showProfile(profileId)
        }

        mViewCommands.afterApply(showProfileCommand)
    }

    override fun showResource( item: UserEvent) {
        var showResourceCommand: ShowResourceCommand = ShowResourceCommand(item)
        mViewCommands.beforeApply(showResourceCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showResource(item)
        }

        mViewCommands.afterApply(showResourceCommand)
    }

    /**
     * Also one-execution, so the message is shown once and not again when a view re-attaches.
     */
    override fun showFollowingSuccessMessage( userName: String) {
        var showFollowingSuccessMessageCommand: ShowFollowingSuccessMessageCommand = ShowFollowingSuccessMessageCommand(userName)
        mViewCommands.beforeApply(showFollowingSuccessMessageCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showFollowingSuccessMessage(userName)
        }

        mViewCommands.afterApply(showFollowingSuccessMessageCommand)
    }

    override fun showUnfollowSuccessMessage( userName: String) {
        var showUnfollowSuccessMessageCommand: ShowUnfollowSuccessMessageCommand = ShowUnfollowSuccessMessageCommand(userName)
        mViewCommands.beforeApply(showUnfollowSuccessMessageCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showUnfollowSuccessMessage(userName)
        }

        mViewCommands.afterApply(showUnfollowSuccessMessageCommand)
    }

    /**
     * SkipStrategy keeps nothing in the queue, so this call reaches only the views attached at
     * this moment. With none attached, it is lost and never replayed.
     */
    override fun showContextMenu( canGoBack: Boolean,  canGoForward: Boolean,  canRefresh: Boolean) {
        var showContextMenuCommand: ShowContextMenuCommand = ShowContextMenuCommand(canGoBack, canGoForward, canRefresh)
        mViewCommands.beforeApply(showContextMenuCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showContextMenu(canGoBack, canGoForward, canRefresh)
        }

        mViewCommands.afterApply(showContextMenuCommand)
    }

    override fun showNoConnectionError() {
        var showNoConnectionErrorCommand: ShowNoConnectionErrorCommand = ShowNoConnectionErrorCommand()
        mViewCommands.beforeApply(showNoConnectionErrorCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showNoConnectionError()
        }

        mViewCommands.afterApply(showNoConnectionErrorCommand)
    }

    /**
     * One-execution, so the scroll is not repeated when a view attaches again later.
     */
    override fun smoothScrollToTop() {
        var smoothScrollToTopCommand: SmoothScrollToTopCommand = SmoothScrollToTopCommand()
        mViewCommands.beforeApply(smoothScrollToTopCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.smoothScrollToTop()
        }

        mViewCommands.afterApply(smoothScrollToTopCommand)
    }

    /**
     * Both showError overloads use the tag showError with AddToEndSingleStrategy, so each call
     * removes any queued command of the other. After showError("x") and then showError(id), only
     * the resource-id error is replayed.
     */
    override fun showError( message: String) {
        var showErrorCommand: ShowErrorCommand = ShowErrorCommand(message)
        mViewCommands.beforeApply(showErrorCommand)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showError(message)
        }

        mViewCommands.afterApply(showErrorCommand)
    }

    /**
     * Its command class is ShowError1Command, which keeps it apart from the String overload's
     * class while sharing the same showError tag.
     */
    override fun showError( resourceId: Int) {
        var showError1Command: ShowError1Command = ShowError1Command(resourceId)
        mViewCommands.beforeApply(showError1Command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showError(resourceId)
        }

        mViewCommands.afterApply(showError1Command)
    }

    /**
     * Replays the resource-id error; its tag matches ShowErrorCommand, so only one of the two is
     * ever queued.
     */
    inner class ShowError1Command
    (val resourceId: Int) : ViewCommand<UserEventsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand
    (val message: String) : ViewCommand<UserEventsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showError(message)
        }
    }

    inner class SmoothScrollToTopCommand
    : ViewCommand<UserEventsView>("smoothScrollToTop", OneExecutionStateStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.smoothScrollToTop()
        }
    }

    inner class ShowNoConnectionErrorCommand
    : ViewCommand<UserEventsView>("showNoConnectionError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showNoConnectionError()
        }
    }

    /**
     * This command is built and passed through beforeApply and afterApply like the others, but its
     * SkipStrategy never stores it.
     */
    inner class ShowContextMenuCommand
    (
val canGoBack: Boolean,

val canGoForward: Boolean,

val canRefresh: Boolean) : ViewCommand<UserEventsView>("showContextMenu", SkipStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showContextMenu(canGoBack, canGoForward, canRefresh)
        }
    }

    inner class ShowUnfollowSuccessMessageCommand
    (val userName: String) : ViewCommand<UserEventsView>("showUnfollowSuccessMessage", OneExecutionStateStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showUnfollowSuccessMessage(userName)
        }
    }

    inner class ShowFollowingSuccessMessageCommand
    (val userName: String) : ViewCommand<UserEventsView>("showFollowingSuccessMessage", OneExecutionStateStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showFollowingSuccessMessage(userName)
        }
    }

    inner class ShowResourceCommand
    (val item: UserEvent) : ViewCommand<UserEventsView>("showResource", OneExecutionStateStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showResource(item)
        }
    }

    inner class ShowProfileCommand
    (val profileId: String) : ViewCommand<UserEventsView>("showProfile", OneExecutionStateStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showProfile(profileId)
        }
    }

    inner class ShowHasMoreCommand
    (val hasMore: Boolean) : ViewCommand<UserEventsView>("showHasMore", AddToEndSingleStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showHasMore(hasMore)
        }
    }

    inner class StopLoadingWithoutChangesCommand
    : ViewCommand<UserEventsView>("stopLoadingWithoutChanges", AddToEndSingleStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.stopLoadingWithoutChanges()
        }
    }

    /**
     * Holds the list as passed and calls showItems with it again each time it is replayed.
     */
    inner class ShowItemsCommand
    (val events: List<UserEvent>) : ViewCommand<UserEventsView>("showItems", AddToEndSingleStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showItems(events)
        }
    }

    inner class HideLoadingCommand
    : ViewCommand<UserEventsView>("hideLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.hideLoading()
        }
    }

    /**
     * The tag string here is what AddToEndSingleStrategy compares to find and drop older
     * showLoading commands.
     */
    inner class ShowLoadingCommand
    : ViewCommand<UserEventsView>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: UserEventsView) {
            view.showLoading()
        }
    }
}
