/*
 * Supplies list-diff rules for comment rows by identifying items by id or local id, comparing
 * their wrapper state and comment, and reporting field-level change flags. compareItems decides
 * whether two rows are the same comment. compareContents decides whether that row must be redrawn.
 * getChanges turns the differences into a CommentWrapperChanges payload.
 */
package com.bravebex.evry.components.comparators

import com.bravebex.evry.presentation.comments.CommentWrapper
import com.bravebex.evry.presentation.comments.CommentWrapperChanges

class CommentWrapperDiffComparator : BaseDiffComparator<CommentWrapper>() {
    override fun compareItems(oldItem: CommentWrapper, newItem: CommentWrapper): Boolean {
        val nitem = newItem.comment
        val item = oldItem.comment

        // A row also matches when the local ids match, with each side falling back to its id when
        // it has none, so a comment keeps its identity even if its id changes.
        return item.id == nitem.id
            || (item.localId ?: item.id) == (nitem.localId ?: nitem.id)
    }

    override fun compareContents(oldItem: CommentWrapper, newItem: CommentWrapper): Boolean {
        val nitem = newItem.comment
        val item = oldItem.comment

        return oldItem.expanded == newItem.expanded
            && oldItem.additionalComments == newItem.additionalComments
            && oldItem.last == newItem.last
            && item == nitem
    }

    override fun getChanges(oldItem: CommentWrapper, newItem: CommentWrapper): Any {
        val nitem = newItem.comment
        val item = oldItem.comment

        // Rows matched only through localId get Unit instead of field flags.
        if (item.id != nitem.id) {
            return Unit
        }

        val changes = CommentWrapperChanges()

        if (oldItem.expanded != newItem.expanded) {
            changes.expansion = true
        }

        // A change of last is reported through the same expansion flag as expanded.
        if (oldItem.last != newItem.last) {
            changes.expansion = true
        }

        // Either a different additionalComments list or a different reply count marks replies.
        if (oldItem.additionalComments != newItem.additionalComments
            || item.replyCount != nitem.replyCount
        ) {
            changes.replies = true
        }

        if (item.text != nitem.text
            || item.reactionType != nitem.reactionType
            || item.user != nitem.user
            || item.createdTs != nitem.createdTs
            || item.status != nitem.status
        ) {
            changes.comment = true
        }

        if (item.score != nitem.score
            || item.myVote != nitem.myVote
        ) {
            changes.vote = true
        }

        return changes
    }
}
