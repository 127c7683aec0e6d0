/*
 * Declares the calls the comments screen accepts and, through annotations, how Moxy saves each
 * call for replay to a reattached view.
 */
package com.bravebex.evry.presentation.comments

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.CommentsList
import com.bravebex.evry.presentation.base.BaseMoxyView

/**
 * This default applies to every method without its own annotation: a new call replaces the saved
 * earlier call of the same method, and the latest one is replayed.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface CommentsMvpView : BaseMoxyView {
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun clearInputLayout()

    fun showProgress()

    fun hideProgress()

    fun showComments(commentsList: CommentsList)

    fun showLinkingAccountsDialog()

    fun showReplyBar(comment: Comment)

    fun hideReplyBar()

    fun expandComment(commentId: String)

    /**
     * Delivered once and then dropped, like clearInputLayout and showSendCommentSuccess.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showCommentReplies(commentId: String)

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showSendCommentSuccess()

    fun showNoConnectionError()
}
