/*
 * String constants for the two vote directions, upvote and downvote.
 */
package com.bravebex.evry.model.data

object VoteType {
    const val UPVOTE = "upvote"
    const val DOWNVOTE = "downvote"
}
