/*
 * Moxy view state that queues each dismiss command and forwards it to the views attached now, so a
 * view that attaches later still receives it.
 */
package com.bravebex.flat.views

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy

class `AllCategoriesView$$State` : MvpViewState<AllCategoriesView>(), AllCategoriesView {

    /**
     * Uses AddToEndStrategy, so each dismiss is added to the end of the stored command queue
     * instead of replacing an earlier one.
     */
    inner class DismissCommand internal constructor() : ViewCommand<AllCategoriesView>("dismiss", AddToEndStrategy::class.java) {

        override fun apply(view: AllCategoriesView) {
            view.dismiss()
        }
    }

    override fun dismiss() {
        val dismissCommand = DismissCommand()
        mViewCommands.beforeApply(dismissCommand)

        // With no view attached, the call returns after beforeApply has already queued the
        // command, and afterApply is skipped.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.dismiss()
        }

        mViewCommands.afterApply(dismissCommand)
    }
}
