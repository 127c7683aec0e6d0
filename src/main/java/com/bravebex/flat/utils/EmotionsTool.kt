/*
 * Replaces emoticon tags of the form :name: in a Spannable with image spans. On first use the
 * object builds three maps, one per icon size, from a quoted regex to a drawable resource. The
 * maps draw on the domain's emotion tags plus "like", and keep only tags that have a resource in
 * that size's table. process and process16dp scan text with the 24dp or 16dp map and attach a
 * CustomImageSpan to each match.
 */
package com.bravebex.flat.utils

import android.content.Context
import android.text.Spannable
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.ArrayMap
import com.bravebex.networking.data.DomainConstants
import java.util.regex.Pattern

object EmotionsTool {

    private val emoticons24dp: ArrayMap<Pattern, Int> = ArrayMap()
    private val emoticons16dp: ArrayMap<Pattern, Int> = ArrayMap()
    private val emoticons48dp: ArrayMap<Pattern, Int> = ArrayMap()

    init {
        (DomainConstants.EMOTIONS_TAGS.toMutableList()).apply {
            add("like")
            forEach {
                SocialConstants.EMOTIONS_RESOURCES_16DP[it]?.let {
                    resource -> addEmotion(emoticons16dp, it, resource)
                }
                SocialConstants.EMOTIONS_RESOURCES_24DP[it]?.let {
                    // This overload always writes into the 24dp map.
                    resource -> addEmotion(it, resource)
                }
                SocialConstants.EMOTIONS_RESOURCES_48DP[it]?.let {
                    resource -> addEmotion(emoticons48dp, it, resource)
                }
            }
        }
    }

    fun process(context: Context, spannable: Spannable, align: Int = DynamicDrawableSpan.ALIGN_BOTTOM): Boolean {
        return process(emoticons24dp, context, spannable, align)
    }

    fun process16dp(context: Context, spannable: Spannable, align: Int = DynamicDrawableSpan.ALIGN_BOTTOM): Boolean {
        return process(emoticons16dp, context, spannable, align)
    }

    /**
     * Runs every pattern over the whole text in turn, and returns true if at least one span was
     * set.
     */
    fun process(emoticons: ArrayMap<Pattern, Int>, context: Context, spannable: Spannable, align: Int): Boolean {
        var addedSpan = false
        emoticons.entries.forEach {
            val pattern = it.key
            val resource = it.value
            val matcher = pattern.matcher(spannable)
            while (matcher.find()) {
                var set = true
                // Image spans lying wholly inside the match are removed and replaced, so
                // reprocessing the same text swaps the old emoticon spans instead of stacking
                // them. A span reaching outside the match keeps its place and the match is
                // skipped. Example: ":smile:" at 3..10 replaces a span at 3..10, but a span at
                // 0..10 blocks it.
                for (span in spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan::class.java)) {
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span)
                    } else {
                        set = false
                        break
                    }
                }

                if (set) {
                    addedSpan = true
                    spannable.setSpan(CustomImageSpan(context, resource, align),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return addedSpan
    }

    fun addEmotion(emotion: String, resource: Int) {
        putEmotion(emoticons24dp, ":".plus(emotion).plus(":"), resource)
    }

    fun addEmotion(emotions: ArrayMap<Pattern, Int>, emotion: String, resource: Int) {
        putEmotion(emotions, ":".plus(emotion).plus(":"), resource)
    }

    private fun putEmotion(map: ArrayMap<Pattern, Int>, tag: String, resource: Int) {
        // Pattern.quote makes the tag match literally, so characters such as "." or "+" in a name
        // are not treated as regex operators.
        map.put(Pattern.compile(Pattern.quote(tag)), resource)
    }
}
