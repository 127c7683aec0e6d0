/*
 * Pairs a comment with its level, expansion and last-in-level flags and an extra-comment count.
 */
package com.bravebex.evry.presentation.comments

import com.bravebex.evry.model.data.local.entity.Comment

data class CommentWrapper(
    val level: Int = 0,
    val expanded: Boolean = false,
    val last: Boolean = false,
    val comment: Comment,
    val additionalComments: Int
)
