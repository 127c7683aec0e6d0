/*
 * Records each MyProfileView call as a command and forwards it to every attached view, so that
 * views attached later can be brought up to date. Every interface method builds its command, hands
 * it to mViewCommands.beforeApply, then calls the same method on each view in mViews and finally
 * calls afterApply. The nested command classes hold the call's arguments and repeat the call in
 * apply. Each command names an AddToEndSingleStrategy or a SkipStrategy, which decides whether it
 * stays in the stored queue after it has been applied.
 */
package com.bravebex.evry.presentation.profile

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.networking.model.ProfileItem

/**
 * Implements MyProfileView itself, so callers use this state object as if it were the view; mViews
 * and mViewCommands come from MvpViewState.
 */
class `MyProfileView$$State` : MvpViewState<MyProfileView>(), MyProfileView {
    override fun showAnonymous() {
        // beforeApply runs before the view check, so the command's strategy handles it even when
        // no view is attached.
        val showAnonymousCommand = ShowAnonymousCommand()
        this.mViewCommands.beforeApply(showAnonymousCommand)
        // With no views (a null or empty list) the method returns early and afterApply is not
        // called.
        if (this.mViews == null || this.mViews.isEmpty()) {
            return
        }
        val it = this.mViews.iterator()
        while (it.hasNext()) {
            it.next().showAnonymous()
        }
        // afterApply runs only after every attached view has received the call.
        this.mViewCommands.afterApply(showAnonymousCommand)
    }

    override fun showProfile(@org.jetbrains.annotations.NotNull profile: ProfileItem) {
        // The command holds the profile so the same value can be passed again when the command is
        // replayed to a view that attaches later.
        val showProfileCommand = ShowProfileCommand(profile)
        this.mViewCommands.beforeApply(showProfileCommand)
        if (this.mViews == null || this.mViews.isEmpty()) {
            return
        }
        val it = this.mViews.iterator()
        while (it.hasNext()) {
            it.next().showProfile(profile)
        }
        this.mViewCommands.afterApply(showProfileCommand)
    }

    override fun showLinkingAccountsDialog() {
        val showLinkingAccountsDialogCommand = ShowLinkingAccountsDialogCommand()
        this.mViewCommands.beforeApply(showLinkingAccountsDialogCommand)
        if (this.mViews == null || this.mViews.isEmpty()) {
            return
        }
        val it = this.mViews.iterator()
        while (it.hasNext()) {
            it.next().showLinkingAccountsDialog()
        }
        this.mViewCommands.afterApply(showLinkingAccountsDialogCommand)
    }

    override fun openVrShell(@org.jetbrains.annotations.NotNull transitions: IAppTransitions) {
        // Under SkipStrategy this command is not kept, so a view attached after this call never
        // receives openVrShell.
        val openVrShellCommand = OpenVrShellCommand(transitions)
        this.mViewCommands.beforeApply(openVrShellCommand)
        if (this.mViews == null || this.mViews.isEmpty()) {
            return
        }
        val it = this.mViews.iterator()
        while (it.hasNext()) {
            it.next().openVrShell(transitions)
        }
        this.mViewCommands.afterApply(openVrShellCommand)
    }

    override fun showLoginDialog() {
        val showLoginDialogCommand = ShowLoginDialogCommand()
        this.mViewCommands.beforeApply(showLoginDialogCommand)
        if (this.mViews == null || this.mViews.isEmpty()) {
            return
        }
        val it = this.mViews.iterator()
        while (it.hasNext()) {
            it.next().showLoginDialog()
        }
        this.mViewCommands.afterApply(showLoginDialogCommand)
    }

    override fun showError(@org.jetbrains.annotations.NotNull message: String) {
        val showErrorCommand = ShowErrorCommand(message)
        this.mViewCommands.beforeApply(showErrorCommand)
        if (this.mViews == null || this.mViews.isEmpty()) {
            return
        }
        val it = this.mViews.iterator()
        while (it.hasNext()) {
            it.next().showError(message)
        }
        this.mViewCommands.afterApply(showErrorCommand)
    }

    /**
     * This Int overload of showError uses its own command class but shares the "showError" tag
     * with the String version.
     */
    override fun showError(resourceId: Int) {
        val showErrorResourceCommand = ShowErrorResourceCommand(resourceId)
        this.mViewCommands.beforeApply(showErrorResourceCommand)
        if (this.mViews == null || this.mViews.isEmpty()) {
            return
        }
        val it = this.mViews.iterator()
        while (it.hasNext()) {
            it.next().showError(resourceId)
        }
        this.mViewCommands.afterApply(showErrorResourceCommand)
    }

    /**
     * Replays showProfile with the stored profile; AddToEndSingleStrategy keeps only the newest
     * command of this class in the queue, so a reattached view gets the latest profile.
     */
    inner class ShowProfileCommand(@org.jetbrains.annotations.NotNull val profile: ProfileItem) :
        ViewCommand<MyProfileView>("showProfile", AddToEndSingleStrategy::class.java) {

        override fun apply(@org.jetbrains.annotations.NotNull viewMethod: MyProfileView) {
            viewMethod.showProfile(this.profile)
        }
    }

    inner class ShowErrorCommand(@org.jetbrains.annotations.NotNull val message: String) :
        ViewCommand<MyProfileView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(@org.jetbrains.annotations.NotNull viewMethod: MyProfileView) {
            viewMethod.showError(this.message)
        }
    }

    inner class ShowErrorResourceCommand(val resourceId: Int) :
        ViewCommand<MyProfileView>("showError", AddToEndSingleStrategy::class.java) {
        public override fun apply(@org.jetbrains.annotations.NotNull viewMethod: MyProfileView) {
            viewMethod.showError(this.resourceId)
        }
    }

    /**
     * Under SkipStrategy the login dialog reaches only the views attached at the moment of the
     * call and is not shown again when a view reattaches.
     */
    inner class ShowLoginDialogCommand :
        ViewCommand<MyProfileView>("showLoginDialog", SkipStrategy::class.java) {
        override fun apply(@org.jetbrains.annotations.NotNull viewMethod: MyProfileView) {
            viewMethod.showLoginDialog()
        }
    }

    inner class ShowLinkingAccountsDialogCommand :
        ViewCommand<MyProfileView>("showLinkingAccountsDialog", SkipStrategy::class.java) {
        override fun apply(@org.jetbrains.annotations.NotNull viewMethod: MyProfileView) {
            viewMethod.showLinkingAccountsDialog()
        }
    }

    inner class OpenVrShellCommand(@org.jetbrains.annotations.NotNull val transitions: IAppTransitions) :
        ViewCommand<MyProfileView>("openVrShell", SkipStrategy::class.java) {
        override fun apply(@org.jetbrains.annotations.NotNull viewMethod: MyProfileView) {
            viewMethod.openVrShell(this.transitions)
        }
    }

    /**
     * Kept with AddToEndSingleStrategy like the profile command, so the anonymous state is
     * restored on views attached later.
     */
    inner class ShowAnonymousCommand :
        ViewCommand<MyProfileView>("showAnonymous", AddToEndSingleStrategy::class.java) {
        override fun apply(@org.jetbrains.annotations.NotNull viewMethod: MyProfileView) {
            viewMethod.showAnonymous()
        }
    }
}
