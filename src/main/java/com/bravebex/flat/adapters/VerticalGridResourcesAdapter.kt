/*
 * Binds each ResourceModel into a grid cell for an infinite-scroll RecyclerView adapter. bindItem
 * always binds the title area first, then either an icon or a duration, depending on the item
 * type. The include* flags and gridListener are read again on every bind, so a change only shows
 * on cells bound after it. Icons that failed to load are remembered in failedIcons, and the cell
 * is rebound so it hides the icon instead of retrying the load.
 */
package com.bravebex.flat.adapters

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter.BaseViewHolder
import com.bravebex.evry.R
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.listeners.ResourceGridListener
import com.bravebex.flat.utils.EmotionsTool
import com.bravebex.flat.utils.ResourceTool
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.utils.DateUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_resource_vertical_grid.view.*

class VerticalGridResourcesAdapter : InfScrollRecyclerViewAdapter<ResourceModel>() {
    // Items whose icon load reported an error. Lookups use ResourceModel equality, so an equal
    // model later in the list is also treated as failed.
    private val failedIcons: MutableList<ResourceModel> by lazy { mutableListOf<ResourceModel>() }

    override var items: List<ResourceModel> = emptyList()
    var includeMyReaction: Boolean = false
    var includeOtherReaction: Boolean = false
    var includeCommonEmotion: Boolean = false
    var includeConnections: Boolean = false
    var gridListener: ResourceGridListener? = null

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder =
            BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_resource_vertical_grid, parent, false))

    override  fun bindItem(holder: BaseViewHolder, position: Int) {
        val resourceModel = items[position]

        bindTitle(holder, resourceModel)

        // Type 1 shows the icon with the article marker; other types show the duration
        if (resourceModel.type == 1) {
            bindIcon(holder, resourceModel)
        } else {
            bindDuration(holder, resourceModel)
        }
    }

    private fun bindTitle(holder: BaseViewHolder, resourceModel: ResourceModel) {
        val itemView = holder.itemView

        // Emotion path: the title text from ResourceTool is turned from HTML into a spannable so
        // EmotionsTool can decorate it.
        val title = if (includeCommonEmotion) {
            val withEmotion = ResourceTool.getTitleWithEmotion(resourceModel)
            val result = SpannableString.valueOf(HtmlUtils.fromHtmlToSpanned(withEmotion))

            // The return value is discarded, so this relies on process16dp adding its spans to
            // result in place.
            EmotionsTool.process16dp(itemView.context, result)

            result
        } else {
            HtmlUtils.fromHtmlToSpanned(resourceModel.title)
        }

        itemView.titleView.apply {
            // Hidden when the HTML has no text left, so an empty title takes no space in the cell.
            setVisible(title.isNotEmpty())
            text = title
        }

        // The listener is read at click time, so a listener set after binding still receives
        // clicks.
        itemView.setOnClickListener { this.gridListener?.onResourceClick(resourceModel) }

        // Shown when either flag is set and the tag is not "dislike". If both flags are set, the
        // own-reaction string wins. For example, the tag smile becomes ":smile:", is formatted
        // into the string resource, parsed as HTML, and then emoji-processed.
        if ((includeMyReaction || includeOtherReaction) && resourceModel.reactionTag != "dislike") {

            itemView.youReactedTextView.setVisible(true)

            itemView.youReactedTextView.text = itemView.context.let {
                val youReacted = if (includeMyReaction) it.getString(R.string.flat_resource_you_reacted) else it.getString(R.string.flat_resource_other_reacted)
                val reactionTag = ":${resourceModel.reactionTag}:"
                val youReactedFormatted = String.format(youReacted, reactionTag)

                SpannableString
                        .valueOf(HtmlUtils.fromHtmlToSpanned(youReactedFormatted))
                        .also { result ->
                            EmotionsTool.process16dp(it, result)
                        }
            }
        } else {
            itemView.youReactedTextView.setVisible(false)
        }

        // Each bind creates a fresh horizontal layout manager and adapter, so recycled cells never
        // keep another item's connections.
        itemView.recyclerView.apply {
            if (includeConnections && resourceModel.connections.isNotEmpty()) {
                setVisible(true)
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = HorizontalConnectionsAdapter(resourceModel.connections)
            } else {
                // Hiding is needed because holders are recycled; without it, a row from an earlier
                // item would stay visible.
                setVisible(false)
            }
        }
    }

    private fun bindIcon(holder: BaseViewHolder, resourceModel: ResourceModel) {
        val itemView = holder.itemView

        // Skips the load for known failures, so a rebind after an error settles on the hidden
        // state.
        if (resourceModel.icon.isNotEmpty() && !failedIcons.contains(resourceModel)) {
            itemView.iconImageView.setVisible(true)
            itemView.iconImageView.loadImage(resourceModel.icon, object : Callback {
                override fun onSuccess() {}

                // Records the failure and rebinds this row so that the else branch hides the icon.
                // NO_POSITION is skipped because the holder may no longer be attached to an item.
                override fun onError() {
                    failedIcons.add(resourceModel)
                    holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                        this@VerticalGridResourcesAdapter.notifyItemChanged(it)
                    }
                }
            })
        } else {
            itemView.iconImageView.setVisible(false)
        }

        itemView.resourceTypeImageView.setImageResource(R.drawable.ic_article)
        // Uses the same test as the icon, so after a failed load the article marker disappears
        // together with the icon.
        itemView.resourceTypeImageView.setVisible(resourceModel.icon.isNotEmpty() && !failedIcons.contains(resourceModel))
        itemView.durationView.setVisible(false)
    }

    private fun bindDuration(holder: BaseViewHolder, resourceModel: ResourceModel) {
        val itemView = holder.itemView

        // This path does not consult failedIcons; a failed load just leaves Picasso's error
        // drawable in place.
        itemView.iconImageView.setVisible(true)
        itemView.iconImageView.loadImage(resourceModel.icon)

        itemView.durationView.apply {
            val durationStr = DateUtils.generateDurationTime(resourceModel.duration)

            text = durationStr
        }

        itemView.resourceTypeImageView.setVisible(false)
        itemView.durationView.setVisible(true)
    }

    // An empty URL is passed to Picasso as null, so the placeholder is shown rather than an
    // empty-path load. fit() waits until the view is measured before resizing for centerCrop.
    private fun ImageView.loadImage(url: String, callback: Callback? = null) {
        Picasso.with(context)
                .load(url.takeIf { it.isNotEmpty() })
                .placeholder(R.color.colorBackground)
                .error(R.drawable.ic_missingimage_64dp)
                .centerCrop()
                .fit()
                .into(this, callback)
    }
}
