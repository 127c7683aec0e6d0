/*
 * Shows a scrolling list of comments keyed by position, where positions with no stored comment
 * show a stub that asks the listener to load that position. Comments arrive through setItems or
 * addItems, which rebuild the map and the row count and refresh the list. timelineBlocks maps a
 * time to a list offset: rows at those offsets show a duration label, and setting timePosition
 * scrolls the listener to the matching offset. processUserTouch pauses that auto scrolling while
 * the user is touching the list and for about five seconds after the last touch.
 */
package com.bravebex.flat.adapters

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bravebex.evry.R
import com.bravebex.evry.components.input.parsers.BaseMentionParser
import com.bravebex.flat.models.CommentBlock
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.flat.utils.EmotionsTool
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.utils.DateUtils
import com.squareup.picasso.Picasso

class CommentsTimelineAdapter(private val mentionsParser: BaseMentionParser) : RecyclerView.Adapter<CommentsTimelineAdapter.ViewHolder>() {
    /**
     * True while the user touches the list or within five seconds after; it stops timePosition
     * from scrolling the list.
     */
    private var userTouchProcessed = false
    /**
     * Time in milliseconds of the last touch event, used by the delayed check in processUserTouch.
     */
    private var lastTouch = 0L
    var timePosition : Long = 0
        set(value) {
            field = value
            // Only an exact key match scrolls; a time between two block keys changes nothing here.
            if(timelineBlocks.containsKey(timePosition)) {
                timelineBlocks[timePosition]?.offset?.let { offset ->
                    if(!userTouchProcessed) {
                        listener?.scrollToPosition(offset)
                    }
                }
            }
        }
    var listener: CommentsTimelineListener? = null
    /**
     * Before any items arrive the list shows ten stubs, each of which asks the listener to load
     * its position.
     */
    private var itemCount = 10
    private var items: HashMap<Int, CommentModel> = HashMap()
    var timelineBlocks = hashMapOf<Long, CommentBlock>()
    set(value) {
        // The list is refreshed only when the first non-empty map replaces an empty one; later
        // replacements rely on the next item refresh to redraw the time labels.
        val isEmpty = field.isEmpty()
        field = value
        if(isEmpty) {
            notifyDataSetChanged()
        }
    }

    private fun replaceItems(items: HashMap<Int, CommentModel>) {
        this.items = items
        // Row count reaches one past the highest stored position, so gaps below it show stubs.
        itemCount = items.keys.fold(0) { acc, key -> Math.max(acc, key + 1) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = itemCount

    override fun getItemViewType(position: Int) =
            if (items.containsKey(position)) {
                TYPE_COMMENT
            } else {
                TYPE_STUB
            }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
                if (viewType != TYPE_COMMENT) {
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_comment_stub, parent, false)
                } else {
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_comment_item, parent, false)
                }

        return ViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        val context = itemView.context

        when (holder.viewType) {
            TYPE_STUB -> {
                // Hidden first because holders are reused, so a label from another row must not
                // stay shown.
                itemView.findViewById<TextView>(R.id.stubTimeView).visibility = View.INVISIBLE
                timelineBlocks.forEach {
                    if (it.value.offset == position) {
                        itemView.findViewById<TextView>(R.id.stubTimeView).text = DateUtils.generateDurationTime(it.key)
                        itemView.findViewById<TextView>(R.id.stubTimeView).setVisible(true)
                    }
                }
                // Each time a stub is bound it asks the listener for that position, so scrolling
                // over an unloaded row can request it more than once.
                listener?.loadItem(position)
            }
            TYPE_COMMENT -> {
                val item: CommentModel? = items[position]
                if(item != null) {
                    val sourse = DateUtils.getProfileMessageWithEmotion(item.profileItem.username, item.message, item.emotion, item.created)
                    val stringBuilder = SpannableString.valueOf(HtmlUtils.fromHtmlToSpanned(sourse))
                    val spannable = mentionsParser.convertToSpannable(stringBuilder)

                    itemView.findViewById<TextView>(R.id.titleView).run {
                        // Emotion markers are processed in the spannable before it becomes the
                        // text.
                        EmotionsTool.process16dp(context, spannable)
                        text = spannable
                    }

                    Picasso.with(context)
                            .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, item.profileItem.uid))
                            .placeholder(R.drawable.ic_profile)
                            .transform(CropCircleTransformation())
                            .fit()
                            .into(itemView.findViewById<ImageView>(R.id.profileImageView))

                    itemView.findViewById<ImageView>(R.id.profileImageView).setOnClickListener {
                        listener?.onProfileClick(item.profileItem.uid)
                    }
                    // The seashell icon is shown only for voyager profiles.
                    itemView.findViewById<ImageView>(R.id.seashellImageView).setInvisible(!item.profileItem.isVoyager)
                    itemView.findViewById<TextView>(R.id.timeView).visibility = View.INVISIBLE
                    timelineBlocks.forEach {
                        if (it.value.offset == position) {
                            itemView.findViewById<TextView>(R.id.timeView).run {
                                text = DateUtils.generateDurationTime(it.key)
                                setVisible(true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each touch event updates lastTouch, and on ACTION_UP a check is posted for five seconds
     * later. The flag is cleared only if that check runs within 100 ms of five seconds after the
     * last touch, so any touch that comes later makes the earlier check fail and leaves the pause
     * to the later release.
     */
    fun processUserTouch(event: MotionEvent){
        userTouchProcessed = true
        lastTouch = System.currentTimeMillis()

        if(event.action == MotionEvent.ACTION_UP) {
            Handler().postDelayed({
                if(Math.abs((System.currentTimeMillis() - lastTouch) - 5000) < 100){
                    userTouchProcessed = false
                }
            }, 5000)
        }
    }

    fun setItems(items: HashMap<Int,CommentModel>) {
        // The map is copied, so later changes to the caller's map do not change the adapter.
        replaceItems(HashMap(items))
    }

    /**
     * Positions that already hold a comment keep it; with startPosition 10 and three comments,
     * only free slots among 10, 11 and 12 are filled, and the row count becomes at least 13.
     */
    fun addItems(items: List<CommentModel>, startPosition: Int) {
        val newItems = HashMap(this.items)
        var counter = 0
        for (item in items) {
            val position = startPosition + counter
            if (!newItems.containsKey(position)) {
                newItems.put(position, item)
            }
            counter++
        }
        replaceItems(newItems)
    }

    /**
     * Walks the blocks in ascending time order and keeps the offset of the latest block whose time
     * is not after timePosition. With blocks at 0, 60 and 120 mapped to offsets 0, 5 and 9, a
     * timePosition of 90 gives 5, and 0 is returned if no block qualifies. The return only skips
     * the current block, but since later keys are larger they fail the test as well.
     */
    fun getCurrentPositionForTimePosition(): Int {
        var position = 0
        timelineBlocks.toSortedMap().forEach {
            if(timePosition >= it.key) {
                position = it.value.offset
            } else return@forEach
        }
        return position
    }

    class ViewHolder(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView)

    companion object {
        private val TYPE_STUB = 0
        private val TYPE_COMMENT = 1
    }

    interface CommentsTimelineListener {
        fun onProfileClick(profileId: String)

        fun loadItem(position: Int)

        fun scrollToPosition(position: Int)
    }
}
