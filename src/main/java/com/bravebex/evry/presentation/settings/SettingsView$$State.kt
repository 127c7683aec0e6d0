/*
 * Implements SettingsView as a Moxy view state, so the settings presenter can send calls whether
 * or not a view is attached. Each method wraps the call in a command, queues it through the
 * command's strategy, forwards it to every attached view, and then lets the strategy finish with
 * afterApply. Every command keeps only its latest copy except the sign-in dialog, which is
 * delivered once.
 */
package com.bravebex.evry.presentation.settings

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

/**
 * Records the settings commands so a view that attaches later is brought up to date.
 */
class `SettingsView$$State` : MvpViewState<SettingsView>(), SettingsView {

    /**
     * The flag travels with the command, so a returning view gets the latest value. For example,
     * true then false leaves only the false command queued.
     */
    override fun enablePushNotifications(enable: Boolean) {
        var viewCommand: ViewCommand<SettingsView>

        viewCommand = EnablePushNotificationsCommand(enable)

        mViewCommands.beforeApply(viewCommand)

        // An early return skips afterApply, so the command stays in the queue, waiting for the
        // next view.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.enablePushNotifications(enable)
        }

        mViewCommands.afterApply(viewCommand)
    }

    /**
     * showAnonymous and showSignedIn are separate commands that stay queued together. Example:
     * signed in, anonymous, signed in leaves anonymous then signed in, so replay ends on the
     * signed-in state.
     */
    override fun showAnonymous() {
        var viewCommand: ViewCommand<SettingsView>

        viewCommand = ShowAnonymousCommand()

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showAnonymous()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showSignedIn() {
        var viewCommand: ViewCommand<SettingsView>

        viewCommand = ShowSignedInCommand()

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showSignedIn()
        }

        mViewCommands.afterApply(viewCommand)
    }

    /**
     * If no view is attached, the dialog command waits in the queue and opens once on attach.
     * afterApply then removes it, so a re-attached view does not open it again.
     */
    override fun showSignInDialog() {
        var viewCommand: ViewCommand<SettingsView>

        viewCommand = ShowSignInDialogCommand()

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showSignInDialog()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showError(message: String) {
        var viewCommand: ViewCommand<SettingsView>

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
        var viewCommand: ViewCommand<SettingsView>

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
     * Shares the showError tag with ShowErrorCommand but is a separate class that holds the
     * resource id for replay.
     */
    inner class ShowError1Command constructor(val resourceId: Int) : ViewCommand<SettingsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand constructor(val message: String) : ViewCommand<SettingsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsView) {
            view.showError(message)
        }
    }

    inner class ShowSignInDialogCommand : ViewCommand<SettingsView>("showSignInDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(view: SettingsView) {
            view.showSignInDialog()
        }
    }

    inner class ShowSignedInCommand : ViewCommand<SettingsView>("showSignedIn", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsView) {
            view.showSignedIn()
        }
    }

    inner class ShowAnonymousCommand : ViewCommand<SettingsView>("showAnonymous", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsView) {
            view.showAnonymous()
        }
    }

    /**
     * Replay calls enablePushNotifications with the stored flag, so this one command covers both
     * on and off.
     */
    inner class EnablePushNotificationsCommand constructor(val enable: Boolean) : ViewCommand<SettingsView>("enablePushNotifications", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SettingsView) {
            view.enablePushNotifications(enable)
        }
    }

}
