/*
 * Styles each mention that BaseMentionParser replaces: the name is always bold, and it also gets
 * either a plain color or a clickable span.
 */
package com.bravebex.evry.components.input.parsers

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.bravebex.evry.components.input.ClickableSpan

class UsersMentionParser(
    private val mentionColor: Int = Color.TRANSPARENT,
    private val onUserClickListener: ((userId: String) -> Unit)? = null
) : BaseMentionParser() {

    override fun setSpansOnMentions(span: SpannableStringBuilder, start: Int, end: Int, userId: String) {
        span.setSpan(StyleSpan(Typeface.BOLD), start, end, 0)

        // A click can report the mention's userId only when a listener is given. In that case a
        // ClickableSpan built from the id, color and listener is used instead of a
        // ForegroundColorSpan.
        if (onUserClickListener == null)
            span.setSpan(ForegroundColorSpan(mentionColor), start, end, 0)
        else
            span.setSpan(ClickableSpan(userId, mentionColor, onUserClickListener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
