/*
 * Builds display strings for a ResourceModel: titles and detail lines with the dominant emotion
 * tag, view or connection counts with dates, comment counts, the first comment as styled text, and
 * a comma list of connection usernames. getEmotionTag feeds the emotion-aware variants. The short
 * and long detail methods fall back to a date alone when the counts are too small to show.
 */
package com.bravebex.flat.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import com.bravebex.evry.R
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.utils.DateUtils
import java.text.NumberFormat

object ResourceTool {
    fun getTitleWithEmotion(item: ResourceModel): String {
        val emotionTag = getEmotionTag(item)
        return if (!TextUtils.isEmpty(emotionTag)) {
            item.title + " " + emotionTag
        } else {
            item.title
        }
    }

    /**
     * Walks EMOTIONS_TAGS by index against emotionsAmounts and keeps the first tag with the
     * strictly highest positive count, so ties go to the lower index. For example, amounts 0, 3, 3
     * pick index 1. All zeros give an empty string, which callers treat as no tag.
     */
    private fun getEmotionTag(model: ResourceModel): String {
        var maxAmount = 0
        var emotionTag: String? = ""

        val length = DomainConstants.EMOTIONS_TAGS.size

        for (i in 0..length - 1) {
            val amount = model.emotionsAmounts[i]
            if (amount > maxAmount) {
                maxAmount = amount
                emotionTag = DomainConstants.EMOTIONS_TAGS[i]
            }
        }

        return if (!TextUtils.isEmpty(emotionTag)) {
            ":" + emotionTag + ":"
        } else ""
    }

    fun getShortResourceDetails(context: Context, viewCount: Int, date: Long): String {
        val detailsFormat = context.getString(R.string.social_views)
        val details = String.format(detailsFormat, DateUtils.generateShortCount(viewCount))
        return "$details | ${DateUtils.generateShortDate(date)}"
    }

    fun getShortResourceDetailsWithEmotion(item: ResourceModel, context: Context): String {
        val emotionTag = getEmotionTag(item)
        val shortResourceDetails = getShortResourceDetails(item, context)
        return if (!TextUtils.isEmpty(emotionTag)) {
            getEmotionTag(item) + " " + shortResourceDetails
        } else {
            shortResourceDetails
        }
    }

    /**
     * A zero view count shows only the short date, or nothing when created is not positive. Any
     * other count gives "views | date" through the three-argument overload.
     */
    fun getShortResourceDetails(item: ResourceModel, context: Context): String {
        return when {
            item.viewCount == 0 -> if (item.created > 0) DateUtils.generateShortDate(item.created) else ""

            else -> getShortResourceDetails(context, item.viewCount, item.created)
        }
    }

    fun getLongResourceDetails(item: ResourceModel, context: Context): String {
        val details = getLongViewsDetails(item, context)
        // An empty views line falls back to the long date, so this never returns just a blank
        // count.
        return details.takeIf { it.isNotEmpty() } ?: DateUtils.generateLongDate(item.created)
    }

    /**
     * An empty result means there is nothing worth showing: no connections and at most 100 views.
     * Any non-zero connection count wins over views and is formatted with the default locale's
     * grouping, e.g. 1234 as 1,234 in a US locale.
     */
    fun getLongViewsDetails(item: ResourceModel, context: Context): String {
        return when {
            item.totalConnectionCount == 0 && item.viewCount <= 100 -> ""
            item.totalConnectionCount == 0 && item.viewCount > 100 -> {
                val detailsFormat = context.getString(R.string.social_views)
                String.format(detailsFormat, DateUtils.generateShortCount(item.viewCount))
            }
            else -> {
                val connectionCount = NumberFormat.getIntegerInstance().format(item.totalConnectionCount)
                val detailsFormat = context.getString(R.string.social_deck_item_info_viewed_by_connections)
                String.format(detailsFormat, connectionCount)
            }
        }
    }

    fun getCommentCountString(item: ResourceModel, context: Context): String {
        val commentTextFormat = context.getString(R.string.social_deck_item_info_comments)

        return String.format(commentTextFormat, DateUtils.generateShortCount(item.commentCount))
    }

    /**
     * Only the first entry of comments is shown. The HTML text is parsed, wrapped as a Spannable
     * so spans can be added, and passed to EmotionsTool.process16dp before it is returned.
     */
    fun getLastCommentText(item: ResourceModel, context: Context): Spannable {
        val commentText = if (item.comments.isEmpty()) {
            "<b>" + context.getString(R.string.social_no_comment) + "</b>"
        } else {
            val model = item.comments[0]
            val username = model.profileItem.username
            DateUtils.getProfileMessageWithEmotion(username, model.message, model.emotion)
        }

        val comment: Spannable = SpannableString.valueOf(HtmlUtils.fromHtmlToSpanned(commentText))

        EmotionsTool.process16dp(context, comment)

        return comment
    }

    fun getConnectionListText(item: ResourceModel): String {
        return TextUtils.join(", ", item.connections.map { it.username })
    }
}
