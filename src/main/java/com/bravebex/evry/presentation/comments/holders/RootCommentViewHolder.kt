/*
 * Builds a list row for a top-level comment as a single HTML line: a bold coloured username, an
 * optional reaction tag, then the coloured message. createViewHolder inflates the row layout. bind
 * reads the mutable comment property, builds the markup with generateMessage, parses it into
 * spans, lets EmotionsTool process the result and routes row clicks to onItemClick. All instances
 * share one view type, which is assigned once in the companion object.
 */
package com.bravebex.evry.presentation.comments.holders

import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.bravebex.HtmlUtils
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R
import com.bravebex.evry.components.input.parsers.UsersMentionParser
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.flat.utils.EmotionsTool
import com.bravebex.main.geHexColor

class RootCommentViewHolder(
    private val onItemClick: (Comment) -> Unit
) : IRecyclerViewItem {
    private val mentionParser = UsersMentionParser()
    /**
     * Set this before bind runs. If it is null, bind only installs a no-op click listener and
     * leaves the text unchanged.
     */
    var comment: Comment? = null
    override val viewType: Short get() = type

    override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.layout_comment_root,
                parent,
                false
            )
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
        // The elvis branch runs only when comment is null, because apply always returns the
        // non-null itemView.
        comment?.let { data ->
            holder.itemView.apply {
                val displayText = generateMessage(
                    context,
                    data.user.displayName,
                    data.text,
                    data.reactionType
                )
                setOnClickListener {
                    onItemClick(data)
                }
                findViewById<TextView>(R.id.messageView).apply {
                    // The HTML is parsed into spans and wrapped as a SpannableString, which is
                    // then passed to EmotionsTool.process16dp.
                    text = SpannableString.valueOf(HtmlUtils.fromHtmlToSpanned(displayText))
                        .also { EmotionsTool.process16dp(holder.itemView.context, it) }
                }
            }
        } ?: holder.itemView.setOnClickListener {
            // No comment bound: clicks are ignored
        }
    }

    fun generateMessage(
        context: Context,
        username: String,
        message: String,
        reactionType: String?
    ): String =
        StringBuilder().apply {
            val usernameHex = context.geHexColor(R.color.comments_root_item_username)
            val messageHex = context.geHexColor(R.color.comments_root_item_message)
            // The username is HTML-encoded so that characters such as < or & appear as literal
            // text and cannot break the surrounding font and bold tags.
            append("<b><font color=\"$usernameHex\">${TextUtils.htmlEncode(username)}</font></b>")
            // A null or empty reaction adds nothing. For example, "like" appends " :like:".
            append(
                reactionType
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { " :${TextUtils.htmlEncode(it)}:" } ?: ""
            )
            append(" <font color=\"$messageHex\">")
            // toString drops any spans the mention parser produces, so only its plain text is
            // encoded and kept.
            append(TextUtils.htmlEncode(mentionParser.convertToSpannable(message).toString()))
            append("</font>")
        }.toString()

    companion object {
        val type: Short = IRecyclerViewItem.getNextType()
    }
}
