/*
 * Each method maps to a single BraveBexApi endpoint: comment lists by resource or by parent
 * comment, new comments or replies sent as a CommentPostData body, and adding or removing a vote.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.evry.extensions.mapToPagedDataObject
import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.data.PagedDataObject
import com.bravebex.evry.model.data.remote.data.v4.CommentPostData
import com.bravebex.evry.model.data.remote.data.v4.CommentResponseData
import com.bravebex.evry.model.data.remote.data.v4.CommentsListData

import io.reactivex.Completable
import io.reactivex.Single

import javax.inject.Inject

/**
 * Thin wrapper over BraveBexApi; list calls are reshaped into PagedDataObject, and the other calls
 * pass through unchanged.
 */
class CommentsRemoteDataSource @Inject constructor(private val api: BraveBexApi) {

    /**
     * skip and limit page through the list and replyLevels is passed on unchanged; for example,
     * skip 20 with limit 10 asks for the third page of ten.
     */
    fun getComments(resourceId: String, skip: Int, limit: Int, replyLevels: Int): Single<PagedDataObject<CommentsListData>> {
        return api.getComments(resourceId, skip, limit, replyLevels)
                .mapToPagedDataObject()
    }

    /**
     * Uses the same paging as getComments, but is keyed by a parent comment id instead of a
     * resource id.
     */
    fun getCommentReplies(id: String, skip: Int, limit: Int, replyLevels: Int): Single<PagedDataObject<CommentsListData>> {
        return api.getCommentReplies(id, skip, limit, replyLevels)
                .mapToPagedDataObject()
    }

    /**
     * reactionType may be null and positionMs defaults to 0L; both go into the CommentPostData
     * body along with the text.
     */
    fun postComment(resourceId: String, text: String, reactionType: String?, positionMs: Long = 0L): Single<CommentResponseData> {
        return api.postComment(resourceId, CommentPostData(text, reactionType, positionMs))
    }

    fun postCommentReply(id: String, text: String, reactionType: String?, positionMs: Long = 0L): Single<CommentResponseData> {
        return api.postCommentReply(id, CommentPostData(text, reactionType, positionMs))
    }

    fun postVote(id: String, type: String): Completable {
        return api.postCommentVote(id, type)
    }

    fun deleteVote(id: String): Completable {
        return api.deleteCommentVote(id)
    }
}
