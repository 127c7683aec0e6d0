/*
 * View contract for comments on a timeline: the presenter adds pages of comments from a start
 * index, sets the comment map and the CommentBlock values keyed by Long, tracks and seeks a Long
 * time position, and reports whether a comment was sent.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.CommentBlock
import com.bravebex.main.BaseMvpView
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.pulse.services.data.ResourceModel
import java.util.HashMap

interface CommentsTimelineView : BaseMvpView {
    fun addComments(newItemsMap: List<CommentModel>, start: Int)
    fun setCommentsMap(itemsMap: HashMap<Int, CommentModel>)
    fun setTimelineBlocks(timelineBlocks: HashMap<Long, CommentBlock>,
                          commentsSize: Int)
    fun notifyCommentAdded(position: Int)
    fun showEmpty()
    fun showError()
    fun seekTimePosition(timePosition: Long)
    fun updateTimePosition(timePosition: Long)
    fun notifyResourceChanged(resource: ResourceModel)

    fun showSendCommentSuccess()
    fun showSendCommentFailure()

    /**
     * Callers that leave out the argument pass -1 as the time position.
     */
    fun showKeyboard(timePosition: Long = -1)

    fun showLinkingAccountsDialog()
}
