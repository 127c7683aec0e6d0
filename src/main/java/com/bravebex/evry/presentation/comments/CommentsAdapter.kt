/*
 * Turns a CommentsList into a flat, indented list of CommentWrapper rows for an infinite-scroll
 * RecyclerView and sends user actions on those rows back out through the constructor callbacks.
 * Any new commentsList or change in expansion rebuilds the whole row list: unsent replies to the
 * thread's parent come first, then the first-level comments, each followed by its replies while
 * its id is in expandedIds and the nesting depth allows. The new rows are diffed against the
 * current items by CommentWrapperDiffComparator and dispatched as granular updates. When the list
 * belongs to a parent comment, that parent is shown once as a header.
 */
package com.bravebex.evry.presentation.comments

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter.BaseViewHolder
import com.bravebex.evry.R
import com.bravebex.evry.components.comparators.CommentWrapperDiffComparator
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.CommentsList
import com.bravebex.evry.presentation.comments.holders.BaseCommentViewHolder
import com.bravebex.evry.presentation.comments.holders.FirstCommentLevelViewHolder
import com.bravebex.evry.presentation.comments.holders.RootCommentViewHolder
import com.bravebex.evry.presentation.comments.holders.SecondCommentLevelViewHolder
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.components.TextRecyclerViewItem
import com.bravebex.infrastructure.FdLog

class CommentsAdapter(
    var itemClickListener: (Comment) -> Unit,
    var repliesClickListener: (Comment) -> Unit,
    var replyClickListener: (Comment, Int) -> Unit,
    var itemLongClickListener: (Comment) -> Unit,
    var upvoteClickListener: (Comment) -> Unit,
    var downvoteClickListener: (Comment) -> Unit,
    var parentClickListener: (Comment) -> Unit,
    var profileClickListener: (String) -> Unit,
    var resendClickListener: (Comment) -> Unit,
    emptyLayoutId: Int = R.layout.layout_comments_empty_item
) : InfScrollRecyclerViewAdapter<CommentWrapper>(emptyLayoutId = emptyLayoutId) {

    companion object {
        const val TAG = "CommentsAdapter"
        /**
         * Rows at level 0 use this view type; any other level up to replyLevels gets the
         * second-level layout.
         */
        const val VIEWTYPE_FIRST_LEVEL_COMMENT: Short = 0
    }

    /**
     * Deepest level that may still be shown. Only comments above it can expand, so 0 keeps every
     * thread collapsed. Assigning it does not rebuild the rows by itself.
     */
    var replyLevels: Int = 0

    override fun getPaginationMoreFooter(): TextRecyclerViewItem = viewMoreFooter
    override fun getPaginationLoadingFooter(): TextRecyclerViewItem = loadingFooter

    private val rootCommentViewHolder: RootCommentViewHolder by lazy {
        RootCommentViewHolder(parentClickListener)
    }

    private val viewMoreFooter: TextRecyclerViewItem =
        TextRecyclerViewItem(
            R.string.flat_view_more,
            R.color.colorMoreButton,
            R.dimen.size_xxlarge
        )

    private val loadingFooter: TextRecyclerViewItem =
        TextRecyclerViewItem(
            R.string.flat_loading_more_items,
            R.color.colorMoreButton,
            R.dimen.size_xxlarge
        )

    // The total is always taken from commentsList.
    override var total: Int
        get() = commentsList.total
        set(total) {
        }

    /**
     * Every assignment rebuilds and re-diffs all rows, even when the same instance is assigned
     * again.
     */
    var commentsList: CommentsList = CommentsList()
        set(value) {
            field = value
            refreshComments()
        }

    private val diffComparator = CommentWrapperDiffComparator()

    /**
     * Ids of comments whose replies are shown. Replacing commentsList keeps this set, so expanded
     * threads stay open across reloads.
     */
    private val expandedIds = HashSet<String>()

    /**
     * Does nothing unless the comment is currently a visible row, because findWrapper only
     * searches the current items. A reply inside a collapsed thread therefore cannot be expanded
     * until its ancestors are.
     */
    fun expandComment(id: String) {
        if (!expandedIds.contains(id)) {
            val wrapper = findWrapper(id)
            if (wrapper != null && wrapper.level < replyLevels) {
                expandedIds.add(id)
                refreshComments()
            }
        }
    }

    override fun createItemViewHolder(
        parent: ViewGroup,
        viewType: Short
    ): BaseViewHolder {

        // The view type is the row's nesting level, so a level above replyLevels cannot get a
        // holder and throws.
        return when {
            viewType == VIEWTYPE_FIRST_LEVEL_COMMENT -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_comment_first_level, parent, false)
                FirstCommentLevelViewHolder(itemView)
            }
            viewType <= replyLevels -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_comment_second_level, parent, false)
                SecondCommentLevelViewHolder(itemView)
            }
            else -> {
                throw IllegalStateException("Unknown viewType")
            }
        }
    }

    override fun getItemType(position: Int): Short =
        items[position].level.toShort()

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        bindWithPayloads(holder, position, null)
    }

    override fun bindItem(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindWithPayloads(holder, position, payloads)
    }

    /**
     * Both bind paths end here. Listeners are reassigned on every bind, so a recycled holder
     * always calls back for the row it now shows.
     */
    private fun bindWithPayloads(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        if (holder is BaseCommentViewHolder) {
            val changes = extractChanges(payloads)

            if (changes != null) {
                holder.bind(items[position], changes)
            } else {
                holder.bind(items[position])
            }

            holder.itemClickListener = { item ->
                clickItem(item)
            }
            holder.repliesClickListener = { item ->
                toggleReplies(item, true)
            }
            holder.replyClickListener = { item, level ->
                replyItem(item, level)
            }
            holder.itemLongClickListener = { item ->
                longClick(item)
            }
            holder.upvoteClickListener = { item ->
                upvoteItem(item)
            }
            holder.downvoteClickListener = { item ->
                downvoteItem(item)
            }
            holder.overlayClickListener = { item ->
                resendItem(item)
            }
            holder.profileClickListener = { id ->
                profileClickListener(id)
            }
        } else {
            throw IllegalStateException("Unknown holder")
        }
    }

    /**
     * Only the first payload is used, and only when it is a CommentWrapperChanges. Otherwise the
     * holder gets a full bind.
     */
    private fun extractChanges(data: List<Any?>?): CommentWrapperChanges? {
        return when {
            data == null -> null
            data.isEmpty() -> null
            else -> data[0] as? CommentWrapperChanges
        }
    }

    private fun refreshComments() {
        val modifiedItems = buildWrappers(commentsList)
        val result = diffComparator.calculateDiff(
            items,
            modifiedItems,
            headersCount,
            footersCount
        )
        // The new rows are copied into a fresh ArrayList before dispatch, so the adapter's items
        // list is separate from the one just built.
        dispatchUpdates(ArrayList(modifiedItems), result)

        // The parent comment is added as header 0 only if it is in commentsById and the header is
        // not already attached. Later refreshes leave the header's comment as it was.
        if (commentsList.parentId.isNotEmpty()) {
            commentsList.commentsById[commentsList.parentId]?.takeIf {
                getHeaderPosition(rootCommentViewHolder) < 0
            }?.let { comment ->
                rootCommentViewHolder.comment = comment
                addHeader(0, rootCommentViewHolder)
            }
        }
    }

    private fun buildWrappers(commentsList: CommentsList): List<CommentWrapper> =
        ArrayList<CommentWrapper>().apply {
            // The top-level unsent replies are marked as last in their group whenever commentsById
            // is empty, since no server comments will follow them.
            addAll(
                fetchReplies(
                    commentsList.parentId,
                    0,
                    commentsList.commentsById.isEmpty(),
                    commentsList.temporaryComments
                )
            )
            addAll(
                fetchChildren(
                    commentsList.firstLevelIds,
                    commentsList.commentsById,
                    0,
                    commentsList.temporaryComments
                )
            )
        }

    /**
     * Recursive walk. Each expanded comment is followed by its unsent replies and then by its
     * server replies one level deeper. The level <= replyLevels guard stops the recursion.
     */
    private fun fetchChildren(
        commentsIds: ArrayList<String>,
        commentsById: ArrayMap<String, Comment>,
        level: Int,
        temporaryComments: ArrayList<Comment>
    ): List<CommentWrapper> =
        ArrayList<CommentWrapper>().apply {
            if (level <= replyLevels) {
                val lastIndex = commentsIds.size - 1
                commentsIds.forEachIndexed { index: Int, replyId: String ->
                    val currentComment = commentsById[replyId]
                    if (currentComment != null) {
                        val replies = fetchReplies(
                            currentComment.id,
                            level + 1,
                            currentComment.replyIds.isEmpty(),
                            temporaryComments
                        )
                        // Example with replyLevels = 1: a level-0 comment with replyCount 0, one
                        // unsent reply and its id in expandedIds counts as expanded. At level 1
                        // the same comment never does.
                        val expanded = level < replyLevels &&
                                currentComment.replyCount + replies.size > 0 &&
                                expandedIds.contains(currentComment.id)
                        // The last-in-group flag compares against the size of the id list, so if
                        // the last id is missing from commentsById, no row in that group gets the
                        // flag.
                        add(
                            CommentWrapper(
                                level,
                                expanded,
                                index == lastIndex,
                                currentComment,
                                replies.size
                            )
                        )

                        if (expanded) {
                            addAll(replies)
                            addAll(
                                fetchChildren(
                                    currentComment.replyIds,
                                    commentsById,
                                    level + 1,
                                    temporaryComments
                                )
                            )
                        }
                    } else {
                        // Ids missing from commentsById are logged and skipped instead of
                        // producing a row.
                        FdLog.e(
                            TAG,
                            "fetchChildren: can't find reply $replyId in commentsById"
                        )
                    }
                }
            }
        }

    // Wraps the not yet sent comments whose parent is the given id, newest first.
    private fun fetchReplies(
        id: String,
        level: Int,
        noOtherItems: Boolean,
        temporaryComments: ArrayList<Comment>
    ): List<CommentWrapper> =
        ArrayList<CommentWrapper>().apply {
            // Example: unsent replies [a, b, c] to this id become rows c, b, a, and only a is
            // marked last unless noOtherItems marks all three. These rows never expand and report
            // 0 additional comments.
            addAll(
                temporaryComments
                    .filter { it.parentId == id }
                    .reversed()
                    .let { comments ->
                        val lastIndex = comments.size - 1
                        comments.mapIndexed { index, comment ->
                            CommentWrapper(
                                level,
                                false,
                                (noOtherItems || index == lastIndex),
                                comment,
                                0
                            )
                        }
                    }
            )
        }

    /**
     * A single tap handler for both states. If remove succeeds, the comment was open, and the
     * refresh collapses it. Otherwise it opens only when it has server or unsent replies. At the
     * depth limit it hands off to repliesClickListener, but only when openRepliesScreen is true.
     */
    private fun toggleReplies(item: Comment, openRepliesScreen: Boolean) {
        val commentId = item.id
        if (expandedIds.remove(commentId).not()) {
            val wrapper = findWrapper(commentId)
            // additionalComments counts unsent replies, so a thread with only a pending reply can
            // still be opened.
            if (wrapper != null && (wrapper.comment.replyCount + wrapper.additionalComments) > 0) {
                if (wrapper.level < replyLevels) {
                    expandedIds.add(commentId)
                    refreshComments()
                } else {
                    if (openRepliesScreen) {
                        repliesClickListener(item)
                    }
                }
            }
        } else {
            refreshComments()
        }
    }

    /**
     * A tap on the row body expands or collapses in place but never opens the replies screen, and
     * it always notifies itemClickListener as well.
     */
    private fun clickItem(item: Comment) {
        toggleReplies(item, false)
        itemClickListener(item)
    }

    private fun replyItem(item: Comment, level: Int) {
        replyClickListener(item, level)
    }

    /**
     * Returns true after notifying the listener, the usual Android value for a consumed long
     * click.
     */
    private fun longClick(item: Comment): Boolean {
        itemLongClickListener(item)
        return true
    }

    private fun upvoteItem(item: Comment) {
        upvoteClickListener(item)
    }

    private fun downvoteItem(item: Comment) {
        downvoteClickListener(item)
    }

    private fun resendItem(item: Comment) {
        resendClickListener(item)
    }

    /**
     * Searches only the rows that are currently built, so comments hidden in collapsed threads
     * give null.
     */
    private fun findWrapper(commentId: String) =
        items.firstOrNull { it.comment.id == commentId }
}
