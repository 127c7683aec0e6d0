/*
 * Records each CommentsMvpView call and forwards it to the views, so the comments screen can be
 * rebuilt after it detaches and reattaches. Each override wraps its arguments in a ViewCommand and
 * passes it to mViewCommands.beforeApply, where the command's strategy queues it. It then calls
 * the same method on every attached view and finally calls afterApply. When a view attaches, Moxy
 * replays the queued commands to it. Each inner command class holds the call's arguments and the
 * strategy that matches the one declared for that method on CommentsMvpView.
 */
package com.bravebex.evry.presentation.comments

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.CommentsList

/**
 * Has no fields of its own; the attached views (mViews) and the command queue (mViewCommands) come
 * from MvpViewState.
 */
class `CommentsMvpView$$State` : MvpViewState<CommentsMvpView>(), CommentsMvpView {
    override fun clearInputLayout() {
        val viewCommand = ClearInputLayoutCommand()
        // The command is queued before it is delivered, so it is kept even when no view is
        // attached and can be replayed on the next attach.
        mViewCommands.beforeApply(viewCommand)

        // With no attached view the method returns here and skips afterApply, so a one-time
        // command stays queued until a view attaches and receives it.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.clearInputLayout()
        }

        // afterApply runs only after at least one view got the call. For OneExecutionStateStrategy
        // it removes the command again so it is not replayed, while AddToEndSingleStrategy leaves
        // the command queued.
        mViewCommands.afterApply(viewCommand)
    }

    override fun showProgress() {
        // ShowProgressCommand and HideProgressCommand are different classes, so
        // AddToEndSingleStrategy keeps one of each and replays them in queue order. After
        // showProgress then hideProgress, the hide is last and the view ends without progress;
        // calling showProgress again moves it back to the end.
        val viewCommand = ShowProgressCommand()
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showProgress()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun hideProgress() {
        val viewCommand = HideProgressCommand()
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideProgress()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showComments(commentsList: CommentsList) {
        // AddToEndSingleStrategy drops any earlier ShowCommentsCommand, so only the most recent
        // list is replayed to a reattaching view.
        val viewCommand = ShowCommentsCommand(commentsList)
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showComments(commentsList)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showLinkingAccountsDialog() {
        val viewCommand = ShowLinkingAccountsDialogCommand()
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showLinkingAccountsDialog()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showReplyBar(comment: Comment) {
        val viewCommand = ShowReplyBarCommand(comment)
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showReplyBar(comment)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun hideReplyBar() {
        val viewCommand = HideReplyBarCommand()
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideReplyBar()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun expandComment(commentId: String) {
        // Only the latest expandComment call is kept, so replay re-expands that one comment id,
        // not every comment expanded before.
        val viewCommand = ExpandCommentCommand(commentId)
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.expandComment(commentId)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showCommentReplies(commentId: String) {
        val viewCommand = ShowCommentRepliesCommand(commentId)
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showCommentReplies(commentId)
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showSendCommentSuccess() {
        val viewCommand = ShowSendCommentSuccessCommand()
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showSendCommentSuccess()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showNoConnectionError() {
        val viewCommand = ShowNoConnectionErrorCommand()
        mViewCommands.beforeApply(viewCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showNoConnectionError()
        }

        mViewCommands.afterApply(viewCommand)
    }

    override fun showError(message: String) {
        val viewCommand = ShowErrorCommand(message)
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
        // ShowErrorCommand and ShowError1Command share the tag "showError" but are separate
        // classes. A queued text error and a queued resource error therefore do not replace each
        // other, and both can be replayed.
        val viewCommand = ShowError1Command(resourceId)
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
     * Under OneExecutionStateStrategy the command is queued, delivered once to the attached views,
     * then removed, so the success message is not shown again on reattach.
     */
    inner class ShowSendCommentSuccessCommand : ViewCommand<CommentsMvpView>(
            "showSendCommentSuccess", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.showSendCommentSuccess()
        }
    }

    inner class ShowErrorCommand(val message: String) : ViewCommand<CommentsMvpView>(
            "showError", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.showError(message)
        }
    }

    inner class ShowError1Command(val resourceId: Int) : ViewCommand<CommentsMvpView>(
            "showError", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.showError(resourceId)
        }
    }

    inner class ShowNoConnectionErrorCommand : ViewCommand<CommentsMvpView>(
            "showNoConnectionError", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.showNoConnectionError()
        }
    }

    /**
     * One-time as well: opening the replies of a comment is not repeated when the view reattaches.
     */
    inner class ShowCommentRepliesCommand(val commentId: String) : ViewCommand<CommentsMvpView>(
            "showCommentReplies", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.showCommentReplies(commentId)
        }
    }

    inner class ExpandCommentCommand(val commentId: String) : ViewCommand<CommentsMvpView>(
            "expandComment", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.expandComment(commentId)
        }
    }

    inner class HideReplyBarCommand : ViewCommand<CommentsMvpView>(
            "hideReplyBar", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.hideReplyBar()
        }
    }

    inner class ShowReplyBarCommand(val comment: Comment) : ViewCommand<CommentsMvpView>(
            "showReplyBar", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.showReplyBar(comment)
        }
    }

    /**
     * One-time, so the linking-accounts dialog is opened once and not reopened on every reattach.
     */
    inner class ShowLinkingAccountsDialogCommand : ViewCommand<CommentsMvpView>(
            "showLinkingAccountsDialog", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.showLinkingAccountsDialog()
        }
    }

    inner class ShowCommentsCommand(val commentsList: CommentsList) : ViewCommand<CommentsMvpView>(
            "showComments", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.showComments(commentsList)
        }
    }

    inner class HideProgressCommand : ViewCommand<CommentsMvpView>(
            "hideProgress", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressCommand : ViewCommand<CommentsMvpView>(
            "showProgress", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.showProgress()
        }
    }

    /**
     * Because the command is removed after it runs, a reattaching view is not cleared again by
     * replay, and text typed since then is kept.
     */
    inner class ClearInputLayoutCommand : ViewCommand<CommentsMvpView>(
            "clearInputLayout", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(view: CommentsMvpView) {
            view.clearInputLayout()
        }
    }
}
