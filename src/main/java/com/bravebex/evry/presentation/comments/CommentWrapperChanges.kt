/*
 * Mutable flags marking which parts of a comment item changed.
 */
package com.bravebex.evry.presentation.comments

data class CommentWrapperChanges(
    var expansion: Boolean = false,
    var comment: Boolean = false,
    var replies: Boolean = false,
    var vote: Boolean = false
)
