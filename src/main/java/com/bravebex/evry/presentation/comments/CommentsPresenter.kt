/*
 * Drives a paged comments screen for either a resource or the replies under one root comment.
 * Pages of LIMIT items are fetched through the comments interactor, merged into one CommentsList
 * and pushed to the view after every change. Posting, resending and voting first ask the profile
 * interactor whether the user may comment and has a profile, and otherwise show the
 * account-linking dialog. A single loading flag is shared by page loads, refreshes and posts, so a
 * new request is dropped while another is running. Post results flow back through
 * commentSentConsumer, which stores them as temporary entries or attaches confirmed comments to
 * their parent or to the top level.
 */
package com.bravebex.evry.presentation.comments

import com.arellomobile.mvp.InjectViewState
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.CommentsList
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.interactors.CommentsInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.infrastructure.FdLog
import io.reactivex.Single

@InjectViewState
open class CommentsPresenter(
        private val profileInteractor: ProfileInteractor,
        private val commentsInteractor: CommentsInteractor,
        private val resourceId: String,
        private val rootCommentId: String,
        private val replyLevels: Int,
        errorHandler: ErrorHandler
) : BaseMoxyPresenter<CommentsMvpView>(errorHandler) {
    /**
     * Accumulated list across pages: replaced whole by loadComments and refreshComments, changed
     * in place by vote and send handling.
     */
    private var comments: CommentsList = CommentsList()

    /**
     * Skip value of the page being requested; it runs ahead of loadedOffset only while that page
     * is in flight.
     */
    private var currentOffset = 0
    /**
     * Skip value of the last page that arrived; loadMoreComments requires it to equal
     * currentOffset, so at most one page is ever pending.
     */
    private var loadedOffset = 0
    private var loading: Boolean = false
    private var replyCommentId: String = ""

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // If anything was already loaded, all loaded pages are reloaded at once; otherwise loading
        // starts from the first page.
        if (currentOffset != 0 || comments.total != 0) {
            refreshComments()
        } else {
            loadComments()
        }
    }

    fun loadMoreComments() {
        if (!loading && currentOffset == loadedOffset) {
            // Example: with both offsets at 0, this sets currentOffset to 30 and requests skip 30,
            // limit 30; further calls are ignored until that page succeeds and loadedOffset
            // becomes 30.
            currentOffset += LIMIT
            fetchComments()
        }
    }

    fun loadComments() {
        if (!loading) {
            currentOffset = 0
            loadedOffset = 0
            comments = CommentsList()
            fetchComments()
        }
    }

    // Reloads everything loaded so far in a single request
    private fun refreshComments() {
        if (!loading) {
            loading = true
            // Example: with currentOffset 60 this requests skip 0, limit 90, covering three pages;
            // the answer replaces the list and the offsets stay as they are.
            val observable = createCommentsRequest(0, currentOffset + LIMIT)
                    .doOnDispose { loading = false }
                    .doAfterTerminate { loading = false }

            observable.compositeSubscribe({ answer ->
                comments = answer
                viewState.showComments(comments)
            }, onErrorConsumer)
        }
    }

    fun sendMessage(text: String, reactionType: String?) {
        // The parent is chosen in order: an active reply target, then the screen's root comment,
        // then an empty parent for a top-level comment on the resource.
        when {
            replyCommentId.isNotEmpty() -> postComment(resourceId, replyCommentId, text, reactionType)
            rootCommentId.isNotEmpty() -> postComment(resourceId, rootCommentId, text, reactionType)
            resourceId.isNotEmpty() -> postComment(resourceId, "", text, reactionType)
            else -> {
                throw IllegalStateException("resourceId cannot be empty!")
            }
        }
    }

    fun onResendCommentClicked(comment: Comment) {
        // status 2: sending failed
        if (comment.status == 2) {
            // The failed comment's id is passed as localId, so commentSentConsumer replaces its
            // temporary entry instead of adding a second one.
            postComment(resourceId, comment.parentId, comment.text, comment.reactionType, comment.id)
        }
    }

    fun onReplyCommentClicked(comment: Comment, level: Int) {
        // status 0: comment is posted
        if (comment.status == 0) {
            val commentId = comment.id

            // replyLevels caps inline nesting; at or beyond it, the replies open separately and no
            // reply target is kept.
            if (level < replyLevels) {
                replyCommentId = commentId
                viewState.showReplyBar(comment)
                viewState.expandComment(commentId)
            } else {
                replyCommentId = ""
                viewState.hideReplyBar()
                viewState.showCommentReplies(commentId)
            }
        } else {
            // A comment that is not yet posted cannot be replied to, so any pending target is
            // dropped.
            replyCommentId = ""
            viewState.hideReplyBar()
        }
    }

    fun onItemClicked() {
        if (replyCommentId.isNotEmpty()) {
            replyCommentId = ""
            viewState.hideReplyBar()
        }
    }

    fun onVoteClicked(comment: Comment, vote: String) {
        profileInteractor.requestSecurityScopes {
            if (it.canComment) {
                profileInteractor.requestProfile {
                    if (it != null) {
                        // Clicking the vote already held sends null, which removes the vote.
                        updateVote(comment, if (comment.myVote == vote) null else vote)
                    } else {
                        viewState.showLinkingAccountsDialog()
                    }
                }
            } else {
                viewState.showLinkingAccountsDialog()
            }
        }
    }

    private fun postComment(resourceId: String, parentId: String, text: String, reactionType: String?, localId: String = "") {
        if (!loading) {
            // The flag is set before the profile checks, so every path must clear it: the
            // unavailable branch does so directly, a failed post clears it through doOnError, and
            // commentSentConsumer clears it for any status other than still sending.
            loading = true

            prepareSendMessage(
                    onUserReadyConsumer = {
                        replyCommentId = ""
                        viewState.clearInputLayout()

                        val observable = commentsInteractor
                                .postComment(resourceId, parentId, it, text, reactionType, localId)
                                .doOnError { loading = false }

                        observable.compositeSubscribe(commentSentConsumer, object : OnErrorConsumer() {
                            override fun onError(error: Throwable) {
                                super.onError(error)
                                viewState.showError(R.string.flat_comment_send_error)
                            }
                        })
                    },
                    onUnavailableConsumer = {
                        viewState.showLinkingAccountsDialog()
                        loading = false
                    }
            )
        }
    }

    private fun prepareSendMessage(onUserReadyConsumer: ((user: User) -> Unit)?,
                                   onUnavailableConsumer: (() -> Unit)?) {
        profileInteractor.requestSecurityScopes {
            if (it.canComment) {
                profileInteractor.requestProfile {
                    if (it != null) {
                        // The sender is built from the profile's uid, username and the keys of its
                        // achievements map.
                        onUserReadyConsumer?.invoke(User(
                                id = it.uid,
                                displayName = it.username,
                                achievements = ArrayList(it.achievements.keys)
                        ))
                    } else {
                        onUnavailableConsumer?.invoke()
                    }
                }
            } else {
                onUnavailableConsumer?.invoke()
            }
        }
    }

    private fun fetchComments() {
        loading = true

        val observable = createCommentsRequest(currentOffset, LIMIT)
                .doOnSubscribe { viewState.showProgress() }
                .doAfterTerminate {
                    loading = false
                    viewState.hideProgress()
                }
                .doOnError {
                    // Rolls currentOffset back so that loadMoreComments can retry the same page,
                    // and shows the list as it stood.
                    currentOffset = loadedOffset
                    viewState.showComments(comments)
                }
                .doOnDispose { loading = false }

        observable.compositeSubscribe({
            // Total and parentId come from the newest page, while its ids, comments and temporary
            // comments are added onto those already held.
            comments = comments.copy(
                    total = it.total,
                    parentId = it.parentId
            ).apply {
                firstLevelIds.addAll(it.firstLevelIds)
                commentsById.putAll(it.commentsById)
                temporaryComments.addAll(it.temporaryComments)
            }
            viewState.showComments(comments)
            // Updated only on success, which makes loadMoreComments usable again.
            loadedOffset = currentOffset
        }, onErrorConsumer)
    }

    private fun createCommentsRequest(skip: Int, limit: Int): Single<CommentsList> {
        return when {
            rootCommentId.isNotEmpty() -> commentsInteractor.loadCommentReplies(rootCommentId, skip, limit, replyLevels)
            resourceId.isNotEmpty() -> commentsInteractor.loadCommentsByResourceId(resourceId, skip, limit, replyLevels)
            else -> throw IllegalStateException("resourceId cannot be empty!")
        }
    }

    private fun updateVote(comment: Comment, vote: String?) {
        // The vote is applied locally and shown before the request; the request is subscribed
        // without result or error handlers, so a failure does not revert it.
        comments.commentsById[comment.id] = comment.copy(myVote = vote)
        viewState.showComments(comments)

        (if (vote == null) {
            commentsInteractor.deleteVote(comment.id)
        } else {
            commentsInteractor.postVote(comment.id, vote)
        }).let {
            it.compositeSubscribe()
        }
    }

    private fun addReply(parent: Comment, reply: Comment): Comment {
        // The new reply's id goes to the front of the parent's existing replyIds list, which is
        // changed in place, and replyCount grows by one.
        val replyIds = parent.replyIds.apply { add(0, reply.id) }
        return parent.copy(
                replyCount = parent.replyCount + 1,
                replyIds = replyIds
        )
    }

    protected val commentSentConsumer: (Comment) -> Unit = {
        var shouldShowSuccess = false

        // status 1: still sending
        if (it.status != 1) {
            // While a post reports status 1, loading stays true, so no other post or page load can
            // start.
            loading = false
        }

        if (it.status != 0) {
            // Unconfirmed results are kept in temporaryComments, matched by localId so that a
            // resend or status update overwrites the earlier entry.
            var position = -1
            for (i in comments.temporaryComments.indices) {
                if (comments.temporaryComments[i].id == it.localId) {
                    position = i
                    break
                }
            }

            if (position >= 0) {
                comments.temporaryComments[position] = it
            } else {
                comments.temporaryComments.add(it)
            }

            if (it.status == 2) {
                viewState.showError(R.string.flat_comment_send_error)
            }
        } else {
            comments.commentsById[it.id] = it
            comments.temporaryComments.removeAll { item -> item.id == it.localId }

            // A reply to a comment other than the list's own parent is linked under that parent;
            // anything else goes to the front of the top-level ids.
            if (it.parentId.isNotEmpty() && it.parentId != comments.parentId) {

                val parent: Comment? = comments.commentsById[it.parentId]
                // If the parent is not loaded, the comment stays in commentsById without a link
                // and no success is shown.
                if (parent == null) {
                    FdLog.e("CommentsPresenter", "Can't find parent ${it.parentId} for add new comment! Do nothing...")
                } else {
                    comments.commentsById[it.parentId] = addReply(parent, it)
                    shouldShowSuccess = true
                }
            } else {
                comments.firstLevelIds.add(0, it.id)
                shouldShowSuccess = true
            }
        }

        viewState.showComments(comments)

        if (shouldShowSuccess) {
            viewState.showSendCommentSuccess()
        }
    }

    /**
     * Shared error consumer that maps a missing connection to its own view message.
     */
    protected val onErrorConsumer = object : OnErrorConsumer() {
        override fun onNoConnectionError() {
            viewState.showNoConnectionError()
        }
    }

    companion object {
        /**
         * Page size, used both for paging and to size the single refresh request.
         */
        private const val LIMIT = 30
    }
}
