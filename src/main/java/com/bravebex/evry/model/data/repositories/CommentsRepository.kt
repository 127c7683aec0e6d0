/*
 * Wraps the comments remote source, turning paged comment lists from the network into the app's
 * CommentsList model while passing posts and votes straight through. Both list reads share
 * convertComments, so a change to that mapping affects top-level comments and replies alike.
 */
package com.bravebex.evry.model.data.repositories

import android.util.ArrayMap
import com.bravebex.evry.model.data.local.entity.CommentsList
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.remote.CommentsRemoteDataSource
import com.bravebex.evry.model.data.remote.TypeConverters
import com.bravebex.evry.model.data.remote.data.PagedDataObject
import com.bravebex.evry.model.data.remote.data.v4.CommentData
import com.bravebex.evry.model.data.remote.data.v4.CommentResponseData
import com.bravebex.evry.model.data.remote.data.v4.CommentsListData
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class CommentsRepository @Inject constructor(
    private val remoteDataSource: CommentsRemoteDataSource
) {
    fun getComments(
        resourceId: String,
        skip: Int,
        limit: Int,
        replyLevels: Int
    ): Single<CommentsList>
    {
        return remoteDataSource.getComments(resourceId, skip, limit, replyLevels)
            .map(this::convertComments)
    }

    /**
     * Same paging and conversion as getComments, but keyed by a comment id to fetch that comment's
     * replies.
     */
    fun getCommentReplies(
        id: String,
        skip: Int,
        limit: Int,
        replyLevels: Int
    ): Single<CommentsList>
    {
        return remoteDataSource.getCommentReplies(id, skip, limit, replyLevels)
            .map(this::convertComments)
    }

    /**
     * Returns the raw response data without conversion; reactionType may be null and reaches the
     * remote source unchanged.
     */
    fun postComment(
        resourceId: String,
        text: String,
        reactionType: String?
    ): Single<CommentResponseData> {
        return remoteDataSource.postComment(resourceId, text, reactionType)
    }

    fun postCommentReply(
        id: String,
        text: String,
        reactionType: String?
    ): Single<CommentResponseData> {
        return remoteDataSource.postCommentReply(id, text, reactionType)
    }

    fun postVote(id: String, type: String): Completable {
        return remoteDataSource.postVote(id, type)
    }

    fun deleteVote(id: String): Completable {
        return remoteDataSource.deleteVote(id)
    }

    /**
     * A paged result without an item fails the Single with IllegalStateException through error().
     * Each commentsById entry is converted into an ArrayMap under the same key, firstLevelIds
     * keeps the server's order, total comes from the page wrapper, and a missing parentId becomes
     * an empty string.
     */
    private fun convertComments(pagedData: PagedDataObject<CommentsListData>): CommentsList {
        val commentsListData = pagedData.item ?: error("Received result without item")
        val items = ArrayMap<String, Comment>()
        commentsListData.commentsById.forEach { (key, value) ->
            items[key] = TypeConverters.convert(value)
        }
        return CommentsList(
            firstLevelIds = commentsListData.firstLevelIds,
            total = pagedData.total,
            commentsById = items,
            parentId = commentsListData.parentId ?: ""
        )
    }
}
