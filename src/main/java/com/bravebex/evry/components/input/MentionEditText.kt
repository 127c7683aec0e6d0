/*
 * Turns an edit field into a mention editor. Typing the prefix character opens a pending
 * MentionSpan, and the text typed inside it is reported through onQueryUser. setUserId then turns
 * it into a confirmed, colored mention of the chosen user. A text watcher drives these steps on
 * each edit, while startMentioning, setUserId and stopMentioning rewrite the
 * SpannableStringBuilder directly. All of them read spans through getMentions, which refreshes
 * each span's cached bounds and returns them last-first, so ranges can be replaced without
 * shifting the ones still to be handled. At most one pending mention may exist at a time.
 */
package com.bravebex.evry.components.input

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.flat.components.CustomEditText

@SuppressLint("ClickableViewAccessibility")
@Suppress("MemberVisibilityCanPrivate")
class MentionEditText : CustomEditText {

    private val accentColor: Int
    internal val mentionPrefix = "@"

    /**
     * Receives the query typed after the prefix of the pending mention on each edit, and an empty
     * string when a mention starts.
     */
    var onQueryUser: ((query: String) -> Unit)? = null
    var onStopQuery: (() -> Unit)? = null

    /**
     * Serialized text in which each mention's range is swapped for its formattedString; a pending
     * mention contributes its userName, which is empty unless set.
     */
    var markdownText: String = ""
        get() {
            val builder = text as SpannableStringBuilder
            val mentions = getMentions(builder)
            var text = text.toString()

            // Spans arrive sorted by descending start, so replacing a later range never moves the
            // offsets of the earlier ones still to be replaced.
            mentions.forEach {
                text = text.replaceRange(it.start, it.end, it.formattedString)
            }

            return text.trim()
        }
        set(value) {
            field = value
        }

    constructor(context: Context) : super(context) {
        accentColor = context.getColorCompat(R.color.colorAccent)

        // post defers registering the watcher to a later pass of the UI thread's queue, so text
        // set during construction is not seen by it.
        post {
            addTextChangedListener(object : EditableTextWatcher() {
                override fun onTextChange(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    val builder = text as SpannableStringBuilder
                    val mentions = getMentions(builder)
                    for (it in mentions) {
                        val currentMentionQuery = it.getText(builder)
                        // A null query means the cached range no longer fits the prefix; a query
                        // that starts with a space means the text after the prefix was broken off;
                        // either ends mentioning and skips the rest of this change, including the
                        // prefix check below.
                        if (currentMentionQuery == null || currentMentionQuery.contains("^ ".toRegex())) {
                            stopMentioning()
                            return
                        }
                        if (it.userId == null) {
                            // A single space typed while a mention is pending drops the span
                            // before stopMentioning runs, so stopMentioning no longer finds it and
                            // the typed query stays as plain text.
                            if (before == 0 && count == 1) {
                                val snapshot = s.subSequence(start, start + count).toString()
                                if (snapshot == " ") {
                                    builder.removeSpan(it)
                                    stopMentioning()
                                    continue
                                }
                            }
                            onQueryUser?.invoke(currentMentionQuery)
                        } else {
                            // An edit strictly inside a confirmed mention unlinks it but keeps its
                            // text; for a span over 0..4 an edit at 2 unlinks, while an edit at 3
                            // does not.
                            if (start > it.start && start < it.end - 1) {
                                builder.removeSpan(it)
                            }
                        }
                    }

                    // A single typed prefix character is deleted and replaced by the padded prefix
                    // from startMentioning, after any pending mention has been discarded.
                    if (before == 0 && count == 1) {
                        val snapshot = s.subSequence(start, start + count).toString()
                        if (snapshot == mentionPrefix) {
                            builder.replace(start, start + count, "")
                            mentions.filter { it.userId == null }.forEach {
                                builder.removeSpan(it)
                                stopMentioning()
                            }
                            startMentioning()
                        }
                    }
                }
            })
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        accentColor = context.getColorCompat(R.color.colorAccent)

        post {
            // Same watcher as in the single-context constructor.
            addTextChangedListener(object : EditableTextWatcher() {

                override fun onTextChange(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    val builder = text as SpannableStringBuilder
                    val mentions = getMentions(builder)
                    for (it in mentions) {
                        val currentMentionQuery = it.getText(builder)
                        if (currentMentionQuery == null || currentMentionQuery.contains("^ ".toRegex())) {
                            stopMentioning()
                            return
                        }
                        if (it.userId == null) {
                            if (before == 0 && count == 1) {
                                val snapshot = s.subSequence(start, start + count).toString()
                                if (snapshot == " ") {
                                    builder.removeSpan(it)
                                    stopMentioning()
                                    continue
                                }
                            }
                            onQueryUser?.invoke(currentMentionQuery)
                        } else {
                            if (start > it.start && start < it.end - 1) {
                                builder.removeSpan(it)
                            }
                        }
                    }

                    if (before == 0 && count == 1) {
                        val snapshot = s.subSequence(start, start + count).toString()
                        if (snapshot == mentionPrefix) {
                            builder.replace(start, start + count, "")
                            mentions.filter { it.userId == null }.forEach {
                                builder.removeSpan(it)
                                stopMentioning()
                            }
                            startMentioning()
                        }
                    }
                }
            })
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        accentColor = context.getColorCompat(R.color.colorAccent)

        post {
            // Same watcher as in the single-context constructor.
            addTextChangedListener(object : EditableTextWatcher() {
                override fun onTextChange(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    val builder = text as SpannableStringBuilder
                    val mentions = getMentions(builder)
                    for (it in mentions) {
                        val currentMentionQuery = it.getText(builder)
                        if (currentMentionQuery == null || currentMentionQuery.contains("^ ".toRegex())) {
                            stopMentioning()
                            return
                        }
                        if (it.userId == null) {
                            if (before == 0 && count == 1) {
                                val snapshot = s.subSequence(start, start + count).toString()
                                if (snapshot == " ") {
                                    builder.removeSpan(it)
                                    stopMentioning()
                                    continue
                                }
                            }
                            onQueryUser?.invoke(currentMentionQuery)
                        } else {
                            if (start > it.start && start < it.end - 1) {
                                builder.removeSpan(it)
                            }
                        }
                    }

                    if (before == 0 && count == 1) {
                        val snapshot = s.subSequence(start, start + count).toString()
                        if (snapshot == mentionPrefix) {
                            builder.replace(start, start + count, "")
                            mentions.filter { it.userId == null }.forEach {
                                builder.removeSpan(it)
                                stopMentioning()
                            }
                            startMentioning()
                        }
                    }
                }
            })
        }
    }

    fun clear() {
        text.clear()
    }

    /**
     * Inserts the prefix followed by a space at the cursor, with a leading space too when the
     * character before the cursor is not whitespace, then opens a pending span over it.
     */
    fun startMentioning() {
        val pos = selectionStart
        val mentionText = "${if (isPrecededBySpace(text.toString())) "" else " "}$mentionPrefix "
        setText((text as SpannableStringBuilder).replace(pos, pos, mentionText))
        val end = pos + mentionText.length

        // SPAN_EXCLUSIVE_INCLUSIVE lets characters typed at the span's end extend it, so the query
        // grows with typing; for "hi" with the cursor at 2, " @ " is inserted and the span covers
        // 2..5.
        applySpan(
            text as SpannableStringBuilder,
            MentionSpan(accentColor, mentionPrefix),
            pos,
            end,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // Places the cursor between the prefix and the trailing space, at 4 in the "hi @ "
        // example.
        moveCursorTo(pos + mentionText.length - 1)

        onQueryUser?.invoke("")
    }

    private fun applySpan(
        builder: SpannableStringBuilder,
        mention: MentionSpan,
        start: Int,
        end: Int,
        flags: Int
    ) {
        builder.setSpan(mention, start, end, flags)
    }

    /**
     * Deletes the text of a pending mention and puts the cursor where it was; confirmed mentions
     * are kept and re-attached.
     */
    fun stopMentioning() {
        val builder = text as SpannableStringBuilder
        val mentions = getMentions(builder)
        var pos = -1
        mentions.forEach {
            builder.removeSpan(it)
            if (it.userId == null) {
                builder.replace(it.start, it.end, "")
                pos = it.start
            } else {
                // Re-attaching as SPAN_EXCLUSIVE_EXCLUSIVE stops text typed at either edge of a
                // confirmed mention from joining it.
                applySpan(builder, it, it.start, it.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        text = builder
        // With no pending mention deleted, pos stays -1 and the cursor goes to the end.
        moveCursorTo(if (pos < 0) builder.length else pos)
        onStopQuery?.invoke()
    }

    /**
     * Fills the pending mention with the user and replaces its whole range, including the padding
     * spaces startMentioning inserted, with the prefix plus display name.
     */
    fun setUserId(user: User) {
        val builder = text as SpannableStringBuilder
        val mentions = getMentions(builder)
        mentions.forEach { mentionSpan ->
            if (mentionSpan.userId == null) {
                mentionSpan.userId = user.id
                mentionSpan.userName = user.displayName

                builder.replace(
                    mentionSpan.start,
                    mentionSpan.end,
                    mentionSpan.displayName
                )

                // The replace moved the span's bounds, so they are read back before it is
                // re-attached.
                mentionSpan.start = builder.getSpanStart(mentionSpan)
                mentionSpan.end = builder.getSpanEnd(mentionSpan)
                builder.removeSpan(mentionSpan)

                applySpan(
                    builder,
                    mentionSpan,
                    mentionSpan.start,
                    mentionSpan.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // The range no longer has padding spaces, so one is added on each side; the end
                // goes first so that the start offset is still valid for the second insert.
                builder.replace(mentionSpan.end, mentionSpan.end, " ")
                builder.replace(mentionSpan.start, mentionSpan.start, " ")

            }
        }

        // No pending mention is left by now, so this only re-attaches spans, moves the cursor to
        // the end and signals onStopQuery.
        stopMentioning()
    }

    /**
     * Caches each span's current bounds on the span object, which every other method relies on
     * instead of querying the builder again.
     */
    private fun getMentions(builder: SpannableStringBuilder): List<MentionSpan> {
        val spans = mutableListOf<MentionSpan>()

        builder.getSpans(0, builder.length, MentionSpan::class.java).forEach { mentionSpan ->
            mentionSpan.start = builder.getSpanStart(mentionSpan)
            mentionSpan.end = builder.getSpanEnd(mentionSpan)
            spans += mentionSpan
        }

        val pending =
            spans.filter { it.userId == null }
        // Two pending mentions would make the query ambiguous, so this state is rejected with an
        // exception.
        if (pending.count() > 1) {
            throw IllegalStateException("Edited ${pending.count()} mentions at the same time")
        }

        // Descending order lets callers edit ranges from the end of the text backwards.
        return spans.sortedByDescending { it.start }
    }

    /**
     * Empty text counts as preceded by space, so no leading pad is added there.
     */
    private fun isPrecededBySpace(s: String): Boolean {
        if (s.isEmpty()) {
            return true
        } else {
            // The cursor at 0 in non-empty text fails this bounds check and returns false, so a
            // leading space is inserted before the prefix.
            if (selectionStart - 1 < s.length && selectionStart - 1 >= 0) {
                val charBeforeSpace = s[selectionStart - 1].toString()
                if (charBeforeSpace.matches("\\s".toRegex())) {
                    return true
                }
            }
            if (selectionStart - 1 == s.length) {
                val charBeforeSpace = s.last().toString()
                if (charBeforeSpace.matches("\\s".toRegex())) {
                    return true
                }
            }
            return false
        }
    }

    private fun moveCursorTo(index: Int) {
        setSelection(index)
    }
}
