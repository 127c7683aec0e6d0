/*
 * Builds the message for a first-level comment through DateUtils, from the display name, the
 * comment text and the creation time. The name and text are HTML-escaped first, so the base
 * holder's HTML parsing cannot treat them as markup.
 */
package com.bravebex.evry.presentation.comments.holders

import android.text.TextUtils
import android.view.View
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.networking.utils.DateUtils

class FirstCommentLevelViewHolder(view: View) : BaseCommentViewHolder(view) {
    override fun generateMessage(comment: Comment, user: User): String {
        return DateUtils.getProfileMessageWithEmotion(
            TextUtils.htmlEncode(user.displayName),
            TextUtils.htmlEncode(comment.text),
            "",
            comment.createdTs
        )
    }
}
