/*
 * Wraps the comments repository for loading comments and replies, voting and posting, and passes
 * every returned stream through withDefaults with the injected schedulers. Posting is optimistic.
 * postComment first emits a local comment marked IN_PROGRESS. It then sends the text through
 * postCommentOrReply and emits a second comment marked either SENT or FAILED. Both comments carry
 * the same local id in their last field, so a subscriber can match the second one to the first.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.CommentDeliveryStatus
import com.bravebex.evry.model.data.local.entity.CommentsList
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.data.remote.data.v4.CommentResponseData
import com.bravebex.evry.model.data.repositories.CommentsRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject

class CommentsInteractor @Inject constructor(
        private val schedulers: SchedulersProvider,
        private val commentsRepository: CommentsRepository,
        private val resourcesInteractor: ResourcesInteractor
) {

    /**
     * Paging values and reply depth go to the repository unchanged; no range check is made on
     * skip, limit or replyLevels.
     */
    fun loadCommentsByResourceId(
            resourceId: String,
            skip: Int,
            limit: Int,
            replyLevels: Int
    ): Single<CommentsList> {
        return commentsRepository.getComments(resourceId, skip, limit, replyLevels)
                .withDefaults(schedulers)
    }

    /**
     * Same as loading by resource, but keyed by the id of the comment whose replies are wanted.
     */
    fun loadCommentReplies(
            id: String,
            skip: Int,
            limit: Int,
            replyLevels: Int
    ): Single<CommentsList> {
        return commentsRepository.getCommentReplies(id, skip, limit, replyLevels)
                .withDefaults(schedulers)
    }

    /**
     * The vote type string is forwarded as given, with no check against known values.
     */
    fun postVote(
            id: String,
            type: String
    ): Completable {
        return commentsRepository.postVote(id, type)
                .withDefaults(schedulers)
    }

    /**
     * Only the comment id is needed to remove the vote.
     */
    fun deleteVote(id: String): Completable {
        return commentsRepository.deleteVote(id)
                .withDefaults(schedulers)
    }

    fun postComment(
            resourceId: String,
            parentId: String,
            user: User,
            text: String,
            reactionType: String?,
            localId: String
    ): Observable<Comment> {
        // An empty localId is replaced by a random UUID. Every comment this call emits then has a
        // non-empty local id. A caller that passes a non-empty localId gets that same id back in
        // every emission.
        val localId = if (localId.isEmpty()) UUID.randomUUID().toString() else localId
        // The time is captured once, so the in-progress and failed comments share a timestamp. The
        // sent comment instead reads the clock again when the response arrives.
        val time = System.currentTimeMillis()
        // Emits the local comment first, then the posted one or, on error, a local copy with an error status
        return Observable.concat(
                Observable.just(Comment(
                        localId,
                        text,
                        parentId,
                        reactionType,
                        user,
                        time,
                        0,
                        ArrayList(),
                        CommentDeliveryStatus.IN_PROGRESS,
                        0,
                        null,
                        localId
                )),
                postCommentOrReply(resourceId, parentId, text, reactionType)
                        .map { response ->
                            when {
                                // On success the server id becomes the first field, while localId
                                // stays in the last one. An unsuccessful response is thrown so
                                // that onErrorReturnItem below handles it the same way as a
                                // network or count-update error. That handler emits the FAILED
                                // copy, and the exception message does not reach it.
                                response.success -> Comment(
                                        response.id,
                                        text,
                                        parentId,
                                        reactionType,
                                        user,
                                        System.currentTimeMillis(),
                                        0,
                                        ArrayList(),
                                        CommentDeliveryStatus.SENT,
                                        0,
                                        null,
                                        localId
                                )
                                else -> throw IllegalStateException(response.message ?: "Unknown server error")
                            }

                        }
                        .onErrorReturnItem(Comment(
                                localId,
                                text,
                                parentId,
                                reactionType,
                                user,
                                time,
                                0,
                                ArrayList(),
                                CommentDeliveryStatus.FAILED,
                                0,
                                null,
                                localId
                        ))
                        .toObservable()
        ).withDefaults(schedulers)
    }

    /**
     * An empty parentId posts a top-level comment; any other value posts a reply to that parent.
     * The resource's comment count is incremented only for a response with success true.
     * If the increment fails, the post is reported as failed.
     */
    private fun postCommentOrReply(
            resourceId: String,
            parentId: String,
            text: String,
            reactionType: String?
    ): Single<CommentResponseData> = if (parentId.isEmpty()) {
        commentsRepository.postComment(resourceId, text, reactionType)
    } else {
        // For a reply only parentId identifies the target. resourceId is still needed afterwards
        // to increment that resource's comment count.
        commentsRepository.postCommentReply(parentId, text, reactionType)
    }.flatMap { response ->
        if (response.success) resourcesInteractor.incrementCommentsCount(resourceId).andThen(Single.just(response))
        else Single.just(response)
    }
}
