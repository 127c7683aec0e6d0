/*
 * Turns message text with link-style mentions into a Spannable in which each mention shows only
 * the user name. convertToSpannable first scans the unchanged text left to right and records every
 * mention's offsets. It then replaces each mention and passes the new range to setSpansOnMentions,
 * which does nothing here and is where subclasses add styling.
 */
package com.bravebex.evry.components.input.parsers

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder

open class BaseMentionParser {
    data class Mention(var start: Int, var end: Int, var userId: String, var userName: String)

    // Mentions are written as [userName](evry://user/userId)
    private val mentionPattern = Regex("""\[([\w\d_#\-\s]+)\]\(evry:\/\/user\/([a-zA-Z0-9_-]{7,14})\)""")
    /**
     * These two patterns run only on the matched mention text. They pull out the bracketed name
     * and the id with its closing parenthesis, which the loop then trims off.
     */
    private val leadingNamePattern = Regex("""^\[([\w\d_#\-\s]+)\]""")
    private val trailingIdPattern = Regex("""([a-zA-Z0-9_-]{7,14})\)$""")

    fun convertToSpannable(input: Spannable): Spannable {
        var result = SpannableStringBuilder(input)
        val mentions = mutableListOf<Mention>()
        var index = 0

        while (true) {
            val mentionMatch = mentionPattern.find(result, index) ?: break
            val mention = mentionMatch.value

            val userName = leadingNamePattern.find(mention)?.value ?: ""
            if (userName.isEmpty()) continue

            var processedUserName = userName.substring(1, userName.length - 1)

            val userId = trailingIdPattern.find(mention)?.value ?: ""
            if (userId.isEmpty()) continue

            var processedUserId = userId.substring(0, userId.length - 1)

            index = mentionMatch.range.last + 1

            // Stored last-first so replacing a mention does not shift the offsets of the remaining ones
            mentions.add(0, Mention(mentionMatch.range.start, index, processedUserId, processedUserName))
        }

        mentions.forEach {
            result = result.replace(it.start, it.end, it.userName)

            // The span covers the inserted name, here 3 to 6 for "Ann", not the old mention range.
            setSpansOnMentions(result, it.start, it.start + it.userName.length, it.userId)
        }

        return result
    }

    open fun setSpansOnMentions(span: SpannableStringBuilder, start: Int, end: Int, userId: String) {}

    fun convertToSpannable(input: String): Spannable {
        return convertToSpannable(SpannableString.valueOf(input))
    }
}
