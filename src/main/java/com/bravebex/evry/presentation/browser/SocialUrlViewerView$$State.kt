/*
 * Records each call made on the URL viewer's view as a command object and forwards it to the
 * attached views, so a view that attaches later can be brought up to date by replaying the stored
 * commands. Each override builds its command and passes it to mViewCommands.beforeApply, so the
 * command's strategy can edit the stored queue. It then calls the same method on every attached
 * view and finally calls afterApply. The inner command classes carry the call's arguments and
 * repeat the call in apply during replay. loadUrl, showBookmarkSaved, showBookmarkFailed and
 * showPrivateSaves use OneExecutionStateStrategy; every other command uses AddToEndSingleStrategy.
 */
package com.bravebex.evry.presentation.browser

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.bravebex.networking.pulse.services.data.ResourceModel

import java.util.HashSet

// Named the way Moxy's generated code expects to find the view state.
class `SocialUrlViewerView$$State` : MvpViewState<SocialUrlViewerView>(), SocialUrlViewerView {
    /**
     * Every override below follows this same pattern and differs only in the command class and the
     * arguments it captures. beforeApply runs before the attached-view check, so the call is
     * recorded even when no view is there to receive it.
     */
    override fun onResourceLoaded(resourceId: String) {
        val command = OnResourceLoadedCommand(resourceId)
        mViewCommands.beforeApply(command)

        // The condition is true when mViews is null or empty. Returning here skips afterApply, so
        // the command stays in the queue as beforeApply left it. When a view attaches, Moxy
        // replays the queue, which is how a call made while no view is attached still reaches the
        // screen.
        if (mViews?.isEmpty() != false) return

        // The check above has already returned when mViews is null.
        for (view in mViews!!) {
            view.onResourceLoaded(resourceId)
        }

        // afterApply lets the strategy drop a delivered command. For OneExecutionStateStrategy
        // commands this removes them so they are not replayed, while AddToEndSingleStrategy
        // commands stay queued for views that attach later.
        mViewCommands.afterApply(command)
    }

    override fun showUrl(url: String) {
        val command = ShowUrlCommand(url)
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showUrl(url)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * LoadUrlCommand uses OneExecutionStateStrategy. If a view is attached, the URL loads once and
     * the command is removed in afterApply; if none is, the command waits in the queue and runs on
     * the next attach. Example: loadUrl("a") with no view attached, then a view attaches and loads
     * "a", and a second attach does not load it again.
     */
    override fun loadUrl(url: String) {
        val command = LoadUrlCommand(url)
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.loadUrl(url)
        }

        mViewCommands.afterApply(command)
    }

    override fun showBookmarkSaved() {
        val command = ShowBookmarkSavedCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showBookmarkSaved()
        }

        mViewCommands.afterApply(command)
    }

    override fun showBookmarkFailed() {
        val command = ShowBookmarkFailedCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showBookmarkFailed()
        }

        mViewCommands.afterApply(command)
    }

    override fun showPrivateSaves() {
        val command = ShowPrivateSavesCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showPrivateSaves()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * ShowAppBarCommand and HideAppBarCommand are separate classes, and AddToEndSingleStrategy
     * only replaces an earlier command of the same class, so both can sit in the queue. Replay
     * runs them in call order, e.g. showAppBar then hideAppBar replays as show then hide.
     */
    override fun showAppBar() {
        val command = ShowAppBarCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showAppBar()
        }

        mViewCommands.afterApply(command)
    }

    override fun hideAppBar() {
        val command = HideAppBarCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.hideAppBar()
        }

        mViewCommands.afterApply(command)
    }

    override fun showBottomBar() {
        val command = ShowBottomBarCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showBottomBar()
        }

        mViewCommands.afterApply(command)
    }

    override fun hideBottomBar() {
        val command = HideBottomBarCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.hideBottomBar()
        }

        mViewCommands.afterApply(command)
    }

    override fun showBadConnection() {
        val command = ShowBadConnectionCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showBadConnection()
        }

        mViewCommands.afterApply(command)
    }

    override fun showStealthMode() {
        val command = ShowStealthModeCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showStealthMode()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * ShowShareCommand keeps the item for replay, so a view attached later receives the same
     * ResourceModel.
     */
    override fun showShare(item: ResourceModel) {
        val command = ShowShareCommand(item)
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showShare(item)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The command stores the set instance it was given, so a replay passes whatever that set
     * contains at replay time.
     */
    override fun setDomainsBlackList(blackList: HashSet<String>) {
        val command = SetDomainsBlackListCommand(blackList)
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.setDomainsBlackList(blackList)
        }

        mViewCommands.afterApply(command)
    }

    override fun onResourceLoadingFailed() {
        val command = OnResourceLoadingFailedCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.onResourceLoadingFailed()
        }

        mViewCommands.afterApply(command)
    }

    override fun showContextMenu() {
        val command = ShowContextMenuCommand()
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showContextMenu()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * commentId may be null and is stored and replayed unchanged.
     */
    override fun showCommentsPanel(resourceId: String, commentId: String?) {
        val command = ShowCommentsPanelCommand(resourceId, commentId)
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showCommentsPanel(resourceId, commentId)
        }

        mViewCommands.afterApply(command)
    }

    override fun showError(message: String) {
        val command = ShowErrorCommand(message)
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showError(message)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * This overload takes an Int instead of a message and is recorded as ShowError1Command.
     * Because that class differs from ShowErrorCommand, the two overloads do not replace each
     * other in the queue, and a later call of one overload leaves the stored call of the other in
     * place.
     */
    override fun showError(resourceId: Int) {
        val command = ShowError1Command(resourceId)
        mViewCommands.beforeApply(command)

        if (mViews?.isEmpty() != false) return

        for (view in mViews!!) {
            view.showError(resourceId)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Shares the "showError" tag with ShowErrorCommand, but AddToEndSingleStrategy matches earlier
     * commands by class, so only a previous ShowError1Command is removed when a new one is added.
     */
    inner class ShowError1Command(
        val resourceId: Int
    ) : ViewCommand<SocialUrlViewerView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand(
        val message: String
    ) : ViewCommand<SocialUrlViewerView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showError(message)
        }
    }

    inner class ShowCommentsPanelCommand(
        val resourceId: String,
        val commentId: String?
    ) : ViewCommand<SocialUrlViewerView>("showCommentsPanel", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showCommentsPanel(resourceId, commentId)
        }
    }

    inner class ShowContextMenuCommand : ViewCommand<SocialUrlViewerView>("showContextMenu", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showContextMenu()
        }
    }

    inner class OnResourceLoadingFailedCommand : ViewCommand<SocialUrlViewerView>("onResourceLoadingFailed", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.onResourceLoadingFailed()
        }
    }

    inner class SetDomainsBlackListCommand(
        val blackList: HashSet<String>
    ) : ViewCommand<SocialUrlViewerView>("setDomainsBlackList", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.setDomainsBlackList(blackList)
        }
    }

    inner class ShowShareCommand(
        val item: ResourceModel
    ) : ViewCommand<SocialUrlViewerView>("showShare", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showShare(item)
        }
    }

    inner class ShowStealthModeCommand : ViewCommand<SocialUrlViewerView>("showStealthMode", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showStealthMode()
        }
    }

    inner class ShowBadConnectionCommand : ViewCommand<SocialUrlViewerView>("showBadConnection", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showBadConnection()
        }
    }

    inner class HideBottomBarCommand : ViewCommand<SocialUrlViewerView>("hideBottomBar", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.hideBottomBar()
        }
    }

    inner class ShowBottomBarCommand : ViewCommand<SocialUrlViewerView>("showBottomBar", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showBottomBar()
        }
    }

    inner class HideAppBarCommand : ViewCommand<SocialUrlViewerView>("hideAppBar", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.hideAppBar()
        }
    }

    inner class ShowAppBarCommand : ViewCommand<SocialUrlViewerView>("showAppBar", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showAppBar()
        }
    }

    /**
     * This and the next three command classes use OneExecutionStateStrategy, so each reaches a
     * view only once and is not kept for views that attach after it has been delivered.
     */
    inner class ShowPrivateSavesCommand : ViewCommand<SocialUrlViewerView>("showPrivateSaves", OneExecutionStateStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showPrivateSaves()
        }
    }

    inner class ShowBookmarkFailedCommand : ViewCommand<SocialUrlViewerView>("showBookmarkFailed", OneExecutionStateStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showBookmarkFailed()
        }
    }

    inner class ShowBookmarkSavedCommand : ViewCommand<SocialUrlViewerView>("showBookmarkSaved", OneExecutionStateStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showBookmarkSaved()
        }
    }

    inner class LoadUrlCommand(
        val url: String
    ) : ViewCommand<SocialUrlViewerView>("loadUrl", OneExecutionStateStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.loadUrl(url)
        }
    }

    /**
     * A new showUrl call removes the earlier ShowUrlCommand, so replay shows only the most recent
     * URL, e.g. showUrl("a") then showUrl("b") replays just "b".
     */
    inner class ShowUrlCommand(
        val url: String
    ) : ViewCommand<SocialUrlViewerView>("showUrl", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.showUrl(url)
        }
    }

    /**
     * Replays the last resourceId passed to onResourceLoaded. A later onResourceLoadingFailed is a
     * different class and does not remove it, so both can be replayed.
     */
    inner class OnResourceLoadedCommand(
        val resourceId: String
    ) : ViewCommand<SocialUrlViewerView>("onResourceLoaded", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SocialUrlViewerView) {
            view.onResourceLoaded(resourceId)
        }
    }
}
