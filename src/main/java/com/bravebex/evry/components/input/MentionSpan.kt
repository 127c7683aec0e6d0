/*
 * Colors a mention's text and caches its bounds in start and end, which callers must refresh
 * before use. userId stays null while the mention is pending, and formattedString renders a
 * confirmed mention as a Markdown-style link to the user.
 */
package com.bravebex.evry.components.input

import android.text.Spannable
import android.text.style.ForegroundColorSpan
import kotlin.math.max

class MentionSpan(
    color: Int,
    val prefix: String,
    var userId: String? = null) : ForegroundColorSpan(color) {

    var start: Int = -1
    var end: Int = -1

    var userName: String = ""

    val displayName: String
        get() = "$prefix$userName"

    val formattedString: String
        get() = if (userId == null) {
            userName
        } else {
            "[${userName}](evry://user/$userId)"
        }

    // Returns the trimmed span text without the prefix, or null if the range is invalid
    fun getText(span: Spannable): String? {
        var spanText =  span.subSequence(start, end).trim()
        var start_ = prefix.length
        // For "@jo " the trim gives "@jo" and the result is "jo"; for "@" the result is empty; for
        // blank text end_ is 1, which is past the length, so it returns null.
        var end_ = max(start_, spanText.length)
        if (start_<0 || end_<start_ || end_>spanText.length) {
            return null
        }
        return spanText.subSequence(start_, end_).toString()
    }
}
