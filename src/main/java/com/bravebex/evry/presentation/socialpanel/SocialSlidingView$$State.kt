/*
 * Records each SocialSlidingView call as a Moxy view command and forwards it to every attached
 * view, so that a view attaching later can be brought up to date by replaying the stored queue.
 * Every method follows the same order. It builds a command, hands it to mViewCommands.beforeApply
 * so its strategy updates the queue, and stops if no view is attached. Otherwise it calls each
 * view directly and then calls afterApply.
 */
package com.bravebex.evry.presentation.socialpanel

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy

class `SocialSlidingView$$State` : MvpViewState<SocialSlidingView>(), SocialSlidingView {
    override fun showError(resourceId: Int) {
        val command = ShowErrorResIdCommand(resourceId)

        // The command is queued before the view check, so a call made while no view is attached is
        // still kept for replay.
        mViewCommands.beforeApply(command)

        // With no views attached, afterApply is skipped too and the command lives only in the
        // queue.
        if (mViews == null || mViews!!.isEmpty())
            return

        for (view in mViews!!) {
            view.showError(resourceId)
        }

        mViewCommands.afterApply(command)
    }

    override fun showError(message: String) {
        val command = ShowErrorCommand(message)

        mViewCommands.beforeApply(command)

        if (mViews == null || mViews!!.isEmpty())
            return

        for (view in mViews!!) {
            view.showError(message)
        }

        mViewCommands.afterApply(command)
    }

    override fun setResourceId(resourceId: String) {
        val command = SetResourceIdCommand(resourceId)

        mViewCommands.beforeApply(command)

        if (mViews == null || mViews!!.isEmpty())
            return

        for (view in mViews!!) {
            view.setResourceId(resourceId)
        }

        mViewCommands.afterApply(command)
    }

    override fun disableExpandableState() {
        val command = DisableExpandableStateCommand()

        mViewCommands.beforeApply(command)

        if (mViews == null || mViews!!.isEmpty())
            return

        for (view in mViews!!) {
            view.disableExpandableState()
        }

        mViewCommands.afterApply(command)
    }

    override fun showRefresh() {
        val command = ShowRefreshCommand()

        mViewCommands.beforeApply(command)

        if (mViews == null || mViews!!.isEmpty())
            return

        for (view in mViews!!) {
            view.showRefresh()
        }

        mViewCommands.afterApply(command)
    }

    inner class ShowErrorResIdCommand (val resourceId: Int) :
            ViewCommand<SocialSlidingView>("showError", AddToEndSingleStrategy::class.java) {

        /**
         * Apply runs when the stored queue is replayed on an attached view, and it repeats the
         * call with the captured argument.
         */
        override fun apply(view: SocialSlidingView) {
            view.showError(resourceId)
        }
    }

    inner class ShowErrorCommand (val message: String) :
            ViewCommand<SocialSlidingView>("showError", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SocialSlidingView) {
            view.showError(message)
        }
    }

    /**
     * SingleStateStrategy clears the queue when this command is added, so a newly attached view
     * replays only it and the commands added after it.
     */
    inner class SetResourceIdCommand (val resourceId: String) :
            ViewCommand<SocialSlidingView>("setResourceId", SingleStateStrategy::class.java) {

        override fun apply(view: SocialSlidingView) {
            view.setResourceId(resourceId)
        }
    }

    inner class DisableExpandableStateCommand :
            ViewCommand<SocialSlidingView>("disableExpandableState", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SocialSlidingView) {
            view.disableExpandableState()
        }
    }

    inner class ShowRefreshCommand :
            ViewCommand<SocialSlidingView>("showRefresh", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SocialSlidingView) {
            view.showRefresh()
        }
    }
}
