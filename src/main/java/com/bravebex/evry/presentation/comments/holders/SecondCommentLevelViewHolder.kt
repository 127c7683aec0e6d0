/*
 * Supplies the message for a second-level comment by delegating to
 * DateUtils.getProfileMessageWithEmotion with the display name, text, reaction and creation
 * timestamp.
 */
package com.bravebex.evry.presentation.comments.holders

import android.text.TextUtils
import android.view.View
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.networking.utils.DateUtils

class SecondCommentLevelViewHolder(view: View) : BaseCommentViewHolder(view) {
    override fun generateMessage(
        comment: Comment,
        user: User): String = comment.run {
        // Only the name and text are HTML-encoded here, while reactionType and createdTs are
        // passed through unchanged.
        DateUtils.getProfileMessageWithEmotion(
            TextUtils.htmlEncode(user.displayName),
            TextUtils.htmlEncode(text),
            reactionType,
            createdTs
        )
    }
}
