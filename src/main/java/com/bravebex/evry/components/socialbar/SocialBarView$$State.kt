/*
 * Records and fans out every SocialBarView call: each method wraps its arguments in a command,
 * registers it with mViewCommands through beforeApply, calls the same method on each view in
 * mViews, then calls afterApply. The queue that remains is what MvpViewState replays through each
 * command's apply when a view attaches. Which commands remain is set by the strategy class each
 * command names: AddToEndSingleStrategy keeps only the newest command of each class, while
 * OneExecutionStateStrategy removes a command in afterApply once views have received it.
 */
package com.bravebex.evry.components.socialbar

import android.util.ArrayMap

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

// Moxy locates the view state by this exact class name.
class `SocialBarView$$State` : MvpViewState<SocialBarView>(), SocialBarView {
    /**
     * Like every AddToEndSingleStrategy method here, this leaves its command queued after
     * delivery, so every later view is replayed with the last emotion set; a previous
     * SetEmotionCommand is removed rather than stacked.
     */
    override fun setEmotion(emotion: String) {
        val command = SetEmotionCommand(emotion)
        // Recorded before the empty check, so a call made while no view is attached is still
        // queued and replayed once a view attaches.
        mViewCommands.beforeApply(command)
        // With no attached view, the command stays queued and afterApply is skipped. Every method
        // below follows this same pattern.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setEmotion(emotion)
        }
        // Reached only after every attached view has received the call. The empty-view path above
        // returns before this.
        mViewCommands.afterApply(command)
    }

    /**
     * Example: setRating(3) then setRating(5) leaves only SetRatingCommand(5) in the queue, so a
     * view attaching afterwards gets setRating(5) once and never sees 3.
     */
    override fun setRating(value: Int) {
        val command = SetRatingCommand(value)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setRating(value)
        }
        mViewCommands.afterApply(command)
    }

    override fun setCommentsCount(commentCount: Int) {
        // commentCount is an Int copied into the command, so replay repeats the count from this
        // call even if the count later changes without a new call.
        val command = SetCommentsCountCommand(commentCount)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setCommentsCount(commentCount)
        }
        mViewCommands.afterApply(command)
    }

    override fun setBookmarkState(isBookmarked: Boolean) {
        // Only the newest SetBookmarkStateCommand survives, so true then false replays as false
        // alone.
        val command = SetBookmarkStateCommand(isBookmarked)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setBookmarkState(isBookmarked)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The reactions map is stored by reference in the command, so changes made to that map after
     * this call appear when the popup is replayed.
     */
    override fun showEmotionsPopup(myReaction: String, reactions: ArrayMap<String, Int>) {
        val command = ShowEmotionsPopupCommand(myReaction, reactions)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            // Every attached view receives the same map instance, so a change one view makes to it
            // is seen by the others and by the queued command.
            view.showEmotionsPopup(myReaction, reactions)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * One-shot actions like this use OneExecutionStateStrategy, so the command is not kept for a
     * view attaching later.
     */
    override fun showComments() {
        val command = ShowCommentsCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            // With no view attached, this one-shot command stays queued because afterApply is
            // skipped, so it runs once on the first view that attaches.
            return
        }
        for (view in mViews) {
            view.showComments()
        }
        // For a OneExecutionStateStrategy command, afterApply takes it out of the queue, so views
        // attaching after this point do not open comments again.
        mViewCommands.afterApply(command)
    }

    override fun showBookmarkResult(isSuccess: Boolean) {
        // ShowBookmarkResultCommand uses AddToEndSingleStrategy, so the last result stays queued
        // after delivery and is replayed to each view that attaches later.
        val command = ShowBookmarkResultCommand(isSuccess)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showBookmarkResult(isSuccess)
        }
        mViewCommands.afterApply(command)
    }

    override fun shareResource() {
        // Same one-shot path as showComments: queued until some view receives it, then dropped by
        // afterApply.
        val command = ShareResourceCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.shareResource()
        }
        mViewCommands.afterApply(command)
    }

    override fun showMenu() {
        // Two calls made while no view is attached both stay queued, since
        // OneExecutionStateStrategy does not replace an earlier command of the same class, so the
        // menu is shown twice on attach.
        val command = ShowMenuCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showMenu()
        }
        mViewCommands.afterApply(command)
    }

    override fun showLinkingAccountsDialog() {
        // Shown on the views attached now or, if none, on the next view to attach; not kept past
        // that delivery.
        val command = ShowLinkingAccountsDialogCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showLinkingAccountsDialog()
        }
        mViewCommands.afterApply(command)
    }

    override fun showRefresh() {
        // showRefresh stays queued with AddToEndSingleStrategy while refresh below is one-shot, so
        // a later view is replayed showRefresh but refresh itself runs only once per delivery.
        val command = ShowRefreshCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showRefresh()
        }
        mViewCommands.afterApply(command)
    }

    override fun refresh() {
        // An earlier RefreshCommand still queued is not replaced, so each refresh call made while
        // detached runs again on attach.
        val command = RefreshCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.refresh()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Show and hide progress are separate command classes, so both stay queued. The strategy moves
     * the latest call to the end, so replay finishes in the most recently requested state.
     */
    override fun showProgress() {
        val command = ShowProgressCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showProgress()
        }
        mViewCommands.afterApply(command)
    }

    override fun hideProgress() {
        // Example: showProgress, hideProgress, showProgress queues ShowProgress, then HideProgress
        // after it; the second show removes the first and goes to the end, so a new view is
        // replayed hide then show and ends showing progress.
        val command = HideProgressCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.hideProgress()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * This overload and showError(resourceId) record different command classes, so the latest of
     * each is kept independently.
     */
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
        // Example: showError with a message and then with a resource id leaves both commands
        // queued, so a later view is shown the message error first and then the resource error.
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
     * Each command captures its call arguments and re-invokes the same view method in apply. The
     * tag string names that method.
     */
    inner class SetEmotionCommand(val emotion: String) : ViewCommand<SocialBarView>(
        "setEmotion",
        AddToEndSingleStrategy::class.java
    ) {

        /**
         * apply is used only when queued commands are replayed to a view; live calls above reach
         * the views directly.
         */
        override fun apply(view: SocialBarView) {
            view.setEmotion(emotion)
        }
    }

    inner class SetRatingCommand(val value: Int) : ViewCommand<SocialBarView>(
        "setRating",
        AddToEndSingleStrategy::class.java
    ) {

        /**
         * Replays the value captured when the command was built.
         */
        override fun apply(view: SocialBarView) {
            view.setRating(value)
        }
    }

    inner class SetCommentsCountCommand(val commentCount: Int) :
        ViewCommand<SocialBarView>(
            "setCommentsCount",
            AddToEndSingleStrategy::class.java
        ) {

        override fun apply(view: SocialBarView) {
            view.setCommentsCount(commentCount)
        }
    }

    inner class SetBookmarkStateCommand(val isBookmarked: Boolean) :
        ViewCommand<SocialBarView>(
            "setBookmarkState",
            AddToEndSingleStrategy::class.java
        ) {

        override fun apply(view: SocialBarView) {
            view.setBookmarkState(isBookmarked)
        }
    }

    /**
     * myReaction and reactions are kept together, so a replay always shows the pair from the same
     * call.
     */
    inner class ShowEmotionsPopupCommand(
        val myReaction: String,
        val reactions: ArrayMap<String, Int>,
    ) : ViewCommand<SocialBarView>(
        "showEmotionsPopup",
        AddToEndSingleStrategy::class.java
    ) {

        /**
         * Passes the map captured at the original call, as it stands at replay time.
         */
        override fun apply(view: SocialBarView) {
            view.showEmotionsPopup(myReaction, reactions)
        }
    }

    inner class ShowCommentsCommand : ViewCommand<SocialBarView>(
        "showComments",
        OneExecutionStateStrategy::class.java
    ) {

        /**
         * After this replay the strategy's afterApply removes the command, so one attaching view
         * consumes it.
         */
        override fun apply(view: SocialBarView) {
            view.showComments()
        }
    }

    inner class ShowBookmarkResultCommand(val isSuccess: Boolean) :
        ViewCommand<SocialBarView>(
            "showBookmarkResult",
            AddToEndSingleStrategy::class.java
        ) {

        override fun apply(view: SocialBarView) {
            view.showBookmarkResult(isSuccess)
        }
    }

    inner class ShareResourceCommand : ViewCommand<SocialBarView>(
        "shareResource",
        OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: SocialBarView) {
            view.shareResource()
        }
    }

    inner class ShowMenuCommand : ViewCommand<SocialBarView>(
        "showMenu",
        OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: SocialBarView) {
            view.showMenu()
        }
    }

    inner class ShowLinkingAccountsDialogCommand :
        ViewCommand<SocialBarView>(
            "showLinkingAccountsDialog",
            OneExecutionStateStrategy::class.java
        ) {

        override fun apply(view: SocialBarView) {
            view.showLinkingAccountsDialog()
        }
    }

    inner class ShowRefreshCommand : ViewCommand<SocialBarView>(
        "showRefresh",
        AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: SocialBarView) {
            view.showRefresh()
        }
    }

    inner class RefreshCommand : ViewCommand<SocialBarView>(
        "refresh",
        OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: SocialBarView) {
            view.refresh()
        }
    }

    inner class ShowProgressCommand : ViewCommand<SocialBarView>(
        "showProgress",
        AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: SocialBarView) {
            view.showProgress()
        }
    }

    inner class HideProgressCommand : ViewCommand<SocialBarView>(
        "hideProgress",
        AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: SocialBarView) {
            view.hideProgress()
        }
    }

    inner class ShowErrorCommand(val message: String) : ViewCommand<SocialBarView>(
        "showError",
        AddToEndSingleStrategy::class.java
    ) {

        override fun apply(view: SocialBarView) {
            view.showError(message)
        }
    }

    /**
     * Shares the showError tag with ShowErrorCommand. The 1 suffix only gives the Int overload its
     * own class.
     */
    inner class ShowError1Command(val resourceId: Int) : ViewCommand<SocialBarView>(
        "showError",
        AddToEndSingleStrategy::class.java
    ) {

        /**
         * AddToEndSingleStrategy matches queued commands by class, not by tag, so this never
         * replaces a queued ShowErrorCommand despite the shared tag.
         */
        override fun apply(view: SocialBarView) {
            view.showError(resourceId)
        }
    }
}
