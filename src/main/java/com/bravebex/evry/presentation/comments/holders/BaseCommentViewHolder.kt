/*
 * Fills one comment row of a recycler list from a CommentWrapper. The full bind sets every part of
 * the row. The second bind redraws only the parts flagged in CommentWrapperChanges, and always
 * rewires the click handlers. The message text comes from the subclass's generateMessage, is
 * parsed as HTML, and gets tappable mentions and emoji. Comment status decides the row's state:
 * only status 0 leaves the controls enabled, and status 2 adds an unsent icon and a tappable
 * overlay.
 */
package com.bravebex.evry.presentation.comments.holders

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.HtmlUtils
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.components.input.parsers.UsersMentionParser
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.presentation.comments.CommentLevelDecorationView
import com.bravebex.evry.presentation.comments.CommentWrapper
import com.bravebex.evry.presentation.comments.CommentWrapperChanges
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.flat.utils.EmotionsTool
import com.bravebex.flat.utils.SocialConstants
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso

abstract class BaseCommentViewHolder(view: View) : BaseRecyclerViewAdapter.BaseViewHolder(view) {
    /**
     * Each listener is read only when a tap happens through ?.invoke. It may be set before or
     * after bind, and a null listener just ignores the tap.
     */
    var itemClickListener: ((Comment) -> Unit)? = null
    var itemLongClickListener: ((Comment) -> Boolean)? = null
    /**
     * Besides the comment, this callback also receives the wrapper's nesting level.
     */
    var replyClickListener: ((Comment, Int) -> Unit)? = null
    var repliesClickListener: ((Comment) -> Unit)? = null
    var upvoteClickListener: ((Comment) -> Unit)? = null
    var downvoteClickListener: ((Comment) -> Unit)? = null
    var profileClickListener: ((String) -> Unit)? = null
    var overlayClickListener: ((Comment) -> Unit)? = null

    /**
     * The parser is created on the first bindMessage. Its mention callback reads
     * profileClickListener at tap time, so the current listener is always used.
     */
    private val mentionsParser by lazy {
        val color = view.context.getColorCompat(R.color.colorAccent)
        UsersMentionParser(color, { userId ->
            profileClickListener?.invoke(userId)
        })
    }

    fun bind(item: CommentWrapper) {
        val comment = item.comment
        val user = comment.user
        // status 0 means the comment has been sent
        val isSent = comment.status == 0
        // Until the avatar loads, the placeholder icon is shown. The image is cropped to a circle
        // and fitted to the view's measured size.
        Picasso.with(itemView.context)
            .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, user.id))
            .placeholder(R.drawable.ic_profile)
            .transform(CropCircleTransformation())
            .fit()
            .into(itemView.findViewById<ImageView>(R.id.profileImageView))

        // The arrow shows as expanded only when the wrapper is expanded and the comment is also
        // sent. For example, an expanded comment with status 2 still shows the collapsed arrow.
        val iconId = when {
            item.expanded && isSent -> R.drawable.ic_dropdown_expanded_arrow
            else -> R.drawable.ic_dropdown_collapsed_arrow
        }
        itemView.findViewById<TextView>(R.id.repliesView).setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0)

        bindMessage(item)
        bindReplies(item)
        bindVotes(comment)
        bindClickListeners(comment, user.id, item.level)
        bindLevel(item)
    }

    /**
     * The avatar is not reloaded here. An expansion change also redraws the level decoration.
     * Listeners are rebound every time because their lambdas capture this comment instance.
     */
    fun bind(item: CommentWrapper, payloads: CommentWrapperChanges) {
        val comment = item.comment
        val isSent = comment.status == 0
        if (payloads.expansion) {
            val iconId = when {
                item.expanded && isSent -> R.drawable.ic_dropdown_expanded_arrow
                else -> R.drawable.ic_dropdown_collapsed_arrow
            }

            itemView.findViewById<TextView>(R.id.repliesView).setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0)
            bindLevel(item)
        }

        if (payloads.comment) bindMessage(item)
        if (payloads.comment || payloads.replies) bindReplies(item)
        if (payloads.vote) bindVotes(comment)
        bindClickListeners(comment, comment.user.id, item.level)
    }

    private fun bindReplies(wrapper: CommentWrapper) {
        val replyCount = wrapper.comment.replyCount
        // The server count and the locally added replies are summed, so 3 + 2 shows 5. A sum of 0
        // hides the view, but the text is still set.
        val totalReplyCount = replyCount + wrapper.additionalComments
        itemView.findViewById<TextView>(R.id.repliesView).setVisible(totalReplyCount > 0)
        itemView.findViewById<TextView>(R.id.repliesView).text = String.format(
            itemView.context.resources.getString(R.string.flat_comment_replies),
            totalReplyCount
        )
    }

    private fun bindVotes(comment: Comment) {
        val score = calculateScore(comment)
        // A net score of 0 swaps the number for the empty placeholder view.
        if (score == 0) {
            itemView.findViewById<TextView>(R.id.voteCountView).setGone()
            itemView.findViewById<View>(R.id.emptyVoteCountView).setVisible()
        } else {
            itemView.findViewById<TextView>(R.id.voteCountView).text = "$score"
            itemView.findViewById<TextView>(R.id.voteCountView).setVisible()
            // Positive scores use the accent colour, and negative ones use the primary text
            // colour.
            val textColorId = if (score > 0) R.color.colorAccent else R.color.textColorPrimary
            itemView.findViewById<TextView>(R.id.voteCountView).setTextColor(itemView.context.getColorCompat(textColorId))
            itemView.findViewById<View>(R.id.emptyVoteCountView).setGone()
        }

        // myVote is matched against exact strings. Any other value, null included, leaves both
        // arrows inactive.
        val upvoteResId =
            if (comment.myVote == "upvote") R.drawable.ic_arrow_up_active else R.drawable.ic_arrow_up
        itemView.findViewById<ImageButton>(R.id.upvoteButton).setImageResource(upvoteResId)

        val downvoteResId =
            if (comment.myVote == "downvote") R.drawable.ic_arrow_down_active else R.drawable.ic_arrow_down
        itemView.findViewById<ImageButton>(R.id.downvoteButton).setImageResource(downvoteResId)
    }

    private fun bindMessage(wrapper: CommentWrapper) {
        val comment = wrapper.comment
        val itemLevel = wrapper.level
        val user = comment.user
        val status = comment.status
        var message = generateMessage(comment, user)
        // Newlines become <br /> tags before parsing, because HTML treats raw newlines as plain
        // whitespace.
        message = message.trim().replace("\n", "<br />")
        val spannable = SpannableString.valueOf(HtmlUtils.fromHtmlToSpanned(message))
        val result = mentionsParser.convertToSpannable(spannable)
        EmotionsTool.process16dp(itemView.context, result)

        itemView.findViewById<TextView>(R.id.messageView).text = result
        // Without a link movement method, the mention spans would not react to taps.
        itemView.findViewById<TextView>(R.id.messageView).movementMethod = LinkMovementMethod.getInstance()

        // status 2 means the comment could not be sent
        if (status == 2) {
            itemView.findViewById<ImageView>(R.id.reactionImageView).setVisible()
            itemView.findViewById<ImageView>(R.id.reactionImageView).setImageResource(R.drawable.ic_comment_unsent)
        } else if (itemLevel == 0) {
            val emotionResId = SocialConstants.EMOTIONS_RESOURCES_16DP[comment.reactionType]
            if (emotionResId != null) {
                itemView.findViewById<ImageView>(R.id.reactionImageView).setVisible()
                itemView.findViewById<ImageView>(R.id.reactionImageView).setImageResource(emotionResId)
            } else {
                itemView.findViewById<ImageView>(R.id.reactionImageView).setGone()
            }
        } else {
            itemView.findViewById<ImageView>(R.id.reactionImageView).setGone()
        }

        val isSent = status == 0
        // Any status other than 0 disables every control and dims the message. Disabled views do
        // not deliver clicks.
        itemView.isEnabled = isSent
        itemView.findViewById<ImageView>(R.id.profileImageView).isEnabled = isSent
        itemView.findViewById<TextView>(R.id.repliesView).isEnabled = isSent
        itemView.findViewById<ImageButton>(R.id.replyView).isEnabled = isSent
        itemView.findViewById<ImageButton>(R.id.upvoteButton).isEnabled = isSent
        itemView.findViewById<ImageButton>(R.id.downvoteButton).isEnabled = isSent
        itemView.findViewById<TextView>(R.id.messageView).isEnabled = isSent
        itemView.findViewById<TextView>(R.id.messageView).alpha = if (isSent) ACTIVE_ITEM_ALPHA else INACTIVE_ITEM_ALPHA

        // Only failed comments show the overlay, and its taps go to overlayClickListener.
        itemView.findViewById<View>(R.id.overlayView).setVisible(status == 2)
    }

    /**
     * The stored score is adjusted by the viewer's own vote. For example, 4 with "upvote" gives 5,
     * and with "downvote" gives 3.
     */
    private fun calculateScore(comment: Comment): Int {
        var score = comment.score
        when (comment.myVote) {
            "upvote" -> score += 1
            "downvote" -> score -= 1
        }
        return score
    }

    private fun bindClickListeners(comment: Comment, userId: String, level: Int) {
        itemView.setOnClickListener { itemClickListener?.invoke(comment) }
        // The long press is consumed only when the listener returns true. With no listener, the
        // event is not consumed.
        itemView.setOnLongClickListener { itemLongClickListener?.invoke(comment) == true }
        itemView.findViewById<ImageView>(R.id.profileImageView).setOnClickListener { profileClickListener?.invoke(userId) }
        itemView.findViewById<TextView>(R.id.repliesView).setOnClickListener { repliesClickListener?.invoke(comment) }
        itemView.findViewById<ImageButton>(R.id.replyView).setOnClickListener { replyClickListener?.invoke(comment, level) }
        itemView.findViewById<ImageButton>(R.id.upvoteButton).setOnClickListener { upvoteClickListener?.invoke(comment) }
        itemView.findViewById<ImageButton>(R.id.downvoteButton).setOnClickListener { downvoteClickListener?.invoke(comment) }
        // A TextView with a movement method handles its own taps instead of passing them to the
        // row, so it needs the item listener too.
        itemView.findViewById<TextView>(R.id.messageView).setOnClickListener { itemClickListener?.invoke(comment) }
        itemView.findViewById<View>(R.id.overlayView).setOnClickListener { overlayClickListener?.invoke(comment) }
    }

    private fun bindLevel(wrapper: CommentWrapper) {
        // All three values are assigned before update() is called.
        itemView.findViewById<CommentLevelDecorationView>(R.id.levelDecoratorView).apply {
            expanded = wrapper.expanded
            level = wrapper.level
            last = wrapper.last
            update()
        }
    }

    companion object {
        const val ACTIVE_ITEM_ALPHA = 1f
        /**
         * This alpha applies to the message view of any comment that is not sent.
         */
        const val INACTIVE_ITEM_ALPHA = 0.3f
    }

    /**
     * The returned string is trimmed and parsed as HTML, so any user text in it should already be
     * HTML-escaped.
     */
    abstract fun generateMessage(comment: Comment, user: User): String
}
