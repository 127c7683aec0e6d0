/*
 * Turns a stored user event into a styled, localized line of text for display. getMessage reads
 * the event's type key and picks one of the protected open builders, which subclasses may
 * override. Each builder casts event.data to the data class for its type, fills a format string
 * from resources and then styles parts of the result by searching the finished text for them.
 * After the builder returns, getMessage spans the whole text with a style read from a font that is
 * loaded lazily on the first call. The builders share only the mention parser and the two length
 * limits.
 */
package com.bravebex.evry.presentation.events

import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.bravebex.evry.R
import com.bravebex.evry.components.input.parsers.BaseMentionParser
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.model.data.UserEventType
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventWithResourceData
import com.bravebex.evry.model.data.remote.data.v4.UserEventAchievementData
import com.bravebex.evry.model.data.remote.data.v4.UserEventCommentData
import com.bravebex.evry.model.data.remote.data.v4.UserEventDeckStatusChangeData
import com.bravebex.evry.model.data.remote.data.v4.UserEventFriendshipData
import com.bravebex.evry.model.data.remote.data.v4.UserEventReactionData
import com.bravebex.evry.model.data.remote.data.v4.UserEventResourceWatchData
import com.bravebex.flat.utils.EmotionsTool
import com.bravebex.networking.utils.DateUtils
import android.content.Context
import java.net.MalformedURLException
import java.net.URL

open class UserEventsMessagesProvider(
    val context: Context,
) {
    companion object {
        const val TAG = "UserEventsMessagesProvider"
        /**
         * Character limit for resource titles in reaction and watch messages, applied through
         * ellipsize.
         */
        const val LIMIT_COMMENT = 70
        /**
         * Character limit for the source host shown after a resource, applied in getSourceHost.
         */
        const val LIMIT_SOURCE = 30
    }
    private val mentionParser = BaseMentionParser()

    /**
     * The font is resolved on first access rather than at construction, so creating the provider
     * does not touch font resources until getMessage runs.
     */
    private val typeFaceStyleLazy = lazy { loadTypeFaceStyle() }
    private val typeFaceStyle by typeFaceStyleLazy
    /**
     * Only the Typeface style flag is kept, not the font itself, so the span added in getMessage
     * carries that flag and no typeface.
     */
    private fun loadTypeFaceStyle(): Int {
        val font = ResourcesCompat.getFont(context, R.font.open_sans)
            ?: throw IllegalStateException("No font open_sans_semibold")
        return font.style
    }

    fun getMessage(event: UserEvent): Spannable {
        // An event whose key maps to a type not listed below reaches the else branch and throws,
        // so every new event type needs a branch here.
        val spannable = when (UserEventType.getTypeByKey(event.type)) {
            UserEventType.COMMENT -> getCommentMessage(event)
            UserEventType.MENTION -> getMentionMessage(event)
            UserEventType.FOLLOWER -> getFollowerEventMessage(event)
            UserEventType.REACTION -> getReactionEventMessage(event)
            UserEventType.DECK_STATUS_CHANGE -> getDeckStatusChangedMessage(event)
            UserEventType.ACHIEVEMENT -> getAchievementMessage(event)
            UserEventType.FRIENDSHIP -> getFriendshipEventMessage(event)
            UserEventType.RESOURCE_WATCH -> getResourceWatchEventMessage(event)
            else -> {
                throw IllegalArgumentException("for event type = ${event.type}")
            }
        }
        // This span is added after the builder's own spans, so it covers the whole text and sits
        // alongside the bold, italic and color spans set inside the builder.
        spannable.setSpan(StyleSpan(typeFaceStyle), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    protected open fun getCommentMessage(event: UserEvent): Spannable {
        val commentText = context.getString(R.string.flat_events_user_commented)
        // A cast to the wrong data class throws ClassCastException; comment and mention events
        // both expect comment data.
        val data = event.data as UserEventCommentData
        val userName = event.creator.displayName
        // String.format turns this Spannable into plain text through %s, so any spans it carries
        // do not reach the result; the parser runs again over the finished text on the return
        // line.
        val commentString = mentionParser.convertToSpannable(data.comment.text)
        val resourceName = getSourceHost(event)
        val shortDate = DateUtils.generateShortDate(event.createdAt)
        val text = String.format(commentText, userName, commentString, resourceName, shortDate)
        val spannableString = SpannableString(text)

        // Styling works by text search, so if the user name also appears earlier in the format
        // text, that earlier copy is the one made bold.
        spannableString.setSpanForText(userName, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(resourceName, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(
            shortDate,
            ForegroundColorSpan(
                context.getColorCompat(R.color.textColorGrayLight)
            )
        )
        EmotionsTool.process16dp(context, spannableString)
        // Unlike the mention builder, the comment builder hands its finished text back to the
        // parser before returning it.
        return mentionParser.convertToSpannable(spannableString)
    }

    protected open fun getMentionMessage(event: UserEvent): Spannable {
        val commentText = context.getString(R.string.flat_events_comment_mention)
        val data = event.data as UserEventCommentData

        val userName = event.creator.displayName
        // As in the comment builder, only the text of this Spannable reaches the format; here the
        // result is not parsed again.
        val commentString = mentionParser.convertToSpannable(data.comment.text)
        val resourceName = getSourceHost(event)
        val shortDate = DateUtils.generateShortDate(event.createdAt)
        val text = String.format(commentText, userName, commentString, resourceName, shortDate)
        val spannableString = SpannableString(text)

        spannableString.setSpanForText(userName, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(resourceName, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(
            shortDate,
            ForegroundColorSpan(
                context.getColorCompat(R.color.textColorGrayLight)
            )
        )
        EmotionsTool.process16dp(context, spannableString)
        return spannableString
    }

    protected open fun getFollowerEventMessage(event: UserEvent): Spannable {
        val commentText = context.getString(R.string.flat_events_started_to_follow)

        val userName = event.creator.displayName
        val shortDate = DateUtils.generateShortDate(event.createdAt)
        // This format takes only two arguments, the creator name and the date, so the string
        // resource must contain exactly those two placeholders in this order.
        val text = String.format(commentText, userName, shortDate)
        val spannableString = SpannableString(text)

        spannableString.setSpanForText(userName, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(
            shortDate,
            ForegroundColorSpan(
                context.getColorCompat(R.color.textColorGrayLight)
            )
        )
        EmotionsTool.process16dp(context, spannableString)
        return spannableString
    }

    protected open fun getReactionEventMessage(event: UserEvent): Spannable {
        val data = event.data as UserEventReactionData
        val commentText = context.getString(R.string.flat_events_user_reacted)

        val userName = event.creator.displayName
        // The reaction key is wrapped in colons as a token, for example a reactionType of smile
        // becomes ":smile:" in the text.
        val reactionType = ":${data.reactionType}:"
        // A missing resource or title gives an empty string, and a title longer than 70 characters
        // is cut to 70 with a trailing ellipsis.
        val resourceTitle = data.resource?.title.orEmpty().ellipsize(LIMIT_COMMENT)
        val resourceName = getSourceHost(event)
        val shortDate = DateUtils.generateShortDate(event.createdAt)
        val text =
            String.format(commentText, userName, reactionType, resourceTitle, resourceName, shortDate)
        val spannableString = SpannableString(text)

        spannableString.setSpanForText(userName, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(resourceName, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(
            shortDate,
            ForegroundColorSpan(
                context.getColorCompat(R.color.textColorGrayLight)
            )
        )
        EmotionsTool.process16dp(context, spannableString)
        return spannableString
    }

    protected open fun getDeckStatusChangedMessage(event: UserEvent): Spannable {
        val data = event.data as UserEventDeckStatusChangeData
        val title = data.deck.title
        val shortDate = DateUtils.generateShortDate(event.createdAt)
        // Only the exact status "approved" gives the approval text; any other value, null
        // included, takes the rejection branch.
        val spannedString = if (data.status == "approved") {
            val deckApprovedText = context.getString(R.string.flat_events_public_deck_approved)
            val text = String.format(deckApprovedText, title, shortDate)
            SpannableString(text)
        } else {
            val deckRejectedText = context.getString(R.string.flat_events_public_deck_rejected)
            val deckRejectedReason =
                context.getString(R.string.flat_events_public_deck_rejection_reason)
            val reason = data.reason
            val deckRejectedReasonString = String.format(deckRejectedText, title)
            val deckRejectedReasonText = String.format(deckRejectedReason, reason, shortDate)
            // The rejection message joins two formatted strings with a single space: the title
            // sentence first, then the reason and the date.
            SpannableString(deckRejectedReasonString + " " + deckRejectedReasonText)
        }
        // The deck title is found by case-insensitive search in whichever text was built, so the
        // same call works for both branches.
        spannedString.setSpanForText(title, StyleSpan(Typeface.BOLD))
        spannedString.setSpanForText(
            shortDate,
            ForegroundColorSpan(
                context.getColorCompat(R.color.textColorGrayLight)
            )
        )
        return spannedString
    }

    protected open fun getAchievementMessage(event: UserEvent): Spannable {
        val data = event.data as UserEventAchievementData
        val commentText = context.getString(R.string.flat_events_achieved)

        val userName = event.creator.displayName
        // The achievement text itself is set in italics, while the user name is set in bold.
        val place = data.text
        val shortDate = DateUtils.generateShortDate(event.createdAt)
        val text = String.format(commentText, userName, place, shortDate)
        val spannableString = SpannableString(text)

        spannableString.setSpanForText(userName, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(place, StyleSpan(Typeface.ITALIC))
        spannableString.setSpanForText(
            shortDate,
            ForegroundColorSpan(
                context.getColorCompat(R.color.textColorGrayLight)
            )
        )
        return spannableString
    }

    protected open fun getFriendshipEventMessage(event: UserEvent): Spannable {
        val data = event.data as UserEventFriendshipData
        val commentText = context.getString(R.string.flat_events_friendship)

        val userName = event.creator.displayName
        val shortDate = DateUtils.generateShortDate(event.createdAt)
        val text = String.format(commentText, userName, shortDate)
        val spannableString = SpannableString(text)

        spannableString.setSpanForText(userName, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(
            shortDate,
            ForegroundColorSpan(
                context.getColorCompat(R.color.textColorGrayLight)
            )
        )
        return spannableString
    }

    protected open fun getResourceWatchEventMessage(event: UserEvent): Spannable {
        val data = event.data as UserEventResourceWatchData
        val commentText = context.getString(R.string.flat_events_watched)
        val watchCommentText = context.getString(R.string.flat_events_watched_prefix)

        // The same count fills both the prefix string and the main text, so the formatted prefix
        // can be found inside the main text and made bold.
        val watchCount = data.watchCount
        val resourceTitle = data.resource?.title.orEmpty().ellipsize(LIMIT_COMMENT)
        val resourceName = getSourceHost(event)
        val shortDate = DateUtils.generateShortDate(event.createdAt)
        val watchCommentString = String.format(watchCommentText, watchCount)
        val text = String.format(commentText, watchCount, resourceTitle, resourceName, shortDate)
        val spannableString = SpannableString(text)

        // Bolding only happens if the main format string contains the prefix text word for word;
        // otherwise setSpanForText finds nothing and leaves the text plain.
        spannableString.setSpanForText(watchCommentString, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(resourceName, StyleSpan(Typeface.BOLD))
        spannableString.setSpanForText(
            shortDate,
            ForegroundColorSpan(
                context.getColorCompat(R.color.textColorGrayLight)
            )
        )
        return spannableString
    }

    /**
     * Every caller must pass an event whose data extends the resource base class, or the cast
     * below throws ClassCastException.
     */
    private fun getSourceHost(event: UserEvent): String {
        val data = event.data as BaseUserEventWithResourceData
        // The resource's own URL wins; the domain record is only used when the URL is null.
        val details = data.resource?.data?.url ?: data.resource?.domain?.domain
        return if (details != null) {
            val host = try {
                URL(details).host
            } catch (e: MalformedURLException) {
                details
            }
            host.ellipsize(LIMIT_SOURCE)
        } else {
            ""
        }
    }

    /**
     * Example: with a limit of 30 and a 40-character host, the first 30 characters are kept,
     * trailing whitespace and control characters are trimmed and "…" is added, so the result is at
     * most 31 characters.
     */
    private fun String.ellipsize(limit: Int): String {
        if (this.length <= limit) {
            return this
        }
        // Trimming before the ellipsis keeps a cut that ends on a space from showing a gap before
        // "…".
        return substring(0, limit).trim { it <= ' ' } + "…"
    }

    // Finds the text case-insensitively and applies the style to its first occurrence
    private fun Spannable.setSpanForText(text: String, style: CharacterStyle) {
        val start = indexOf(text, 0, true)
        // When the text is not found, no style is applied and no error is raised, so a changed
        // string resource can quietly drop the styling.
        if (start != -1) {
            setSpan(style, start, start + text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
