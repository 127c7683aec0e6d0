/*
 * Records and replays PermissionsView calls for Moxy. Each view method wraps its arguments in a
 * ViewCommand, registers it with the command queue, calls every attached view, and then marks the
 * command as applied. Each command's strategy decides what later-attached views receive:
 * AddToEndSingle commands are replayed, while a SkipStrategy permission request is not kept.
 */
package com.bravebex.evry.presentation.permissions

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy

class `PermissionsView$$State` : MvpViewState<PermissionsView>(), PermissionsView {

    override fun openPermissionsSettings() {
        var viewCommand: ViewCommand<PermissionsView>

        viewCommand = OpenPermissionsSettingsCommand()

        // beforeApply runs before the view check, so a call made with no view attached still
        // reaches the queue and can be replayed once a view attaches.
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.openPermissionsSettings()
        }

        // afterApply is skipped on the early return, so only calls that reached a view get it.
        mViewCommands.afterApply(viewCommand)
    }

    override fun requestPermission(permission: Array<String>, code: Int) {
        var viewCommand: ViewCommand<PermissionsView>

        viewCommand = RequestPermissionCommand(permission, code)

        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.requestPermission(permission, code)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showError(message: String) {
        var viewCommand: ViewCommand<PermissionsView>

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
        var viewCommand: ViewCommand<PermissionsView>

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
     * A separate command class for the resource-id overload of showError, kept apart from the
     * message overload.
     */
    inner class ShowError1Command constructor(val resourceId: Int) : ViewCommand<PermissionsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PermissionsView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand constructor(val message: String) : ViewCommand<PermissionsView>("showError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PermissionsView) {
            view.showError(message)
        }
    }

    /**
     * Holds the permission array by reference. Under SkipStrategy this command is not kept in the
     * queue, so it is never replayed to a later view.
     */
    inner class RequestPermissionCommand constructor(val permission: Array<String>, val code: Int) : ViewCommand<PermissionsView>("requestPermission", SkipStrategy::class.java) {
        override fun apply(view: PermissionsView) {
            view.requestPermission(permission, code)
        }
    }

    inner class OpenPermissionsSettingsCommand : ViewCommand<PermissionsView>("openPermissionsSettings", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PermissionsView) {
            view.openPermissionsSettings()
        }
    }

}
