/*
 * Shows ResourceModel entries in an infinite-scroll grid, using loading and empty layouts supplied
 * to InfScrollRecyclerViewAdapter. Assigning items computes a DiffUtil result against the current
 * list, including header and footer counts, and dispatches a copy of the new list with that diff.
 * Each bind first fills the common parts: the title, an optional reaction line and an optional
 * nested connections row. It then fills either article or video specifics. The include flags
 * switch the optional parts and are read at bind time. Articles whose thumbnail fails are kept in
 * failedIcons and rebound without an icon.
 */
package com.bravebex.flat.adapters

import android.text.SpannableString
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter.BaseViewHolder
import com.bravebex.evry.R
import com.bravebex.evry.components.comparators.BaseDiffComparator
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.listeners.ResourceGridListener
import com.bravebex.flat.utils.EmotionsTool
import com.bravebex.flat.utils.ResourceTool
import com.bravebex.flat.utils.diffUtils.ResourceDiffCallback
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.utils.DateUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_resource_vertical_grid.view.*

open class GridResourcesAdapter(
        loadingLayoutId: Int = R.layout.layout_list_loading_item,
        emptyLayoutId: Int = R.layout.layout_list_empty_item)
    : InfScrollRecyclerViewAdapter<ResourceModel>(loadingLayoutId, emptyLayoutId) {

    // These flags take effect for rows bound after they change, because bindCommonFields reads
    // them on each bind.
    var includeMyReaction = false
    var includeOtherReaction = false
    var includeCommonEmotion = false
    var includeConnections = false
    // Resources whose thumbnail failed to load; they are shown without an icon afterwards
    private val failedIcons = arrayListOf<ResourceModel>()
    var gridListener: ResourceGridListener? = null
    // A single callback instance serves every list assignment.
    private val diffCallback: ResourceDiffCallback = ResourceDiffCallback()

    // The getter simply delegates to the parent. The setter never stores value directly: it diffs
    // the old list against the new one first, then hands a fresh ArrayList copy to
    // dispatchUpdates.
    override var items: List<ResourceModel> get() {
        return super.items
    }

    set(value) {
        val diff: DiffUtil.DiffResult = diffCallback.calculateDiff(
                super.items,
                value,
                headersCount,
                footersCount)

        dispatchUpdates(ArrayList(value), diff)
    }

    override fun createItemViewHolder(parent: ViewGroup, type: Short): BaseViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_resource_vertical_grid, parent, false)
        return BaseViewHolder(v)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val model = items[position]
        // Common fields are bound for every resource before the type-specific part.
        bindCommonFields(holder, model)

        // Type 1 is an article, anything else is bound as a video
        if (model.type == 1) {
            bindArticle(holder, model)
        } else {
            bindVideo(holder, model)
        }
    }

    private fun bindCommonFields(holder: BaseViewHolder, model: ResourceModel) {
        holder.itemView.let {
            // With includeCommonEmotion set, the emotion-decorated title is parsed as HTML and
            // then passed through EmotionsTool.process16dp. Otherwise only the HTML title is used.
            val title = if (includeCommonEmotion) {
                SpannableString.valueOf(HtmlUtils.fromHtmlToSpanned(ResourceTool.getTitleWithEmotion(model)))
                        .apply { EmotionsTool.process16dp(holder.itemView.context, this) }
            } else {
                HtmlUtils.fromHtmlToSpanned(model.title)
            }
            // An empty title hides the title view.
            it.titleView.setVisible(title.isNotEmpty())
            it.titleView.text = title
            it.setOnClickListener { gridListener?.onResourceClick(model) }

            // The line is hidden first so a recycled row loses its old reaction. It is shown again
            // only when a reaction flag is set and reactionTag is not "dislike".
            it.youReactedTextView.setVisible(false)
            if (includeMyReaction  || includeOtherReaction) {
                if (model.reactionTag != "dislike") {
                    it.youReactedTextView.setVisible(true)
                    // If both flags are set, the "you reacted" string wins. The tag is wrapped in
                    // colons, so "love" becomes ":love:" before formatting, HTML parsing and
                    // process16dp.
                    val text = String.format(it.context.getString(
                            if (includeMyReaction) R.string.flat_resource_you_reacted
                            else R.string.flat_resource_other_reacted), ":${model.reactionTag}:")
                    it.youReactedTextView.text =
                            SpannableString.valueOf(HtmlUtils.fromHtmlToSpanned(text))
                                    .apply { EmotionsTool.process16dp(holder.itemView.context, this) }
                }
            }

            val rvConnections = it.recyclerView
            if (includeConnections && model.connections.isNotEmpty()) {
                rvConnections.setVisible(true)
                // Nested scrolling is turned off for the inner horizontal list. A new layout
                // manager and HorizontalConnectionsAdapter are created on every bind.
                rvConnections.isNestedScrollingEnabled = false
                rvConnections.layoutManager = LinearLayoutManager(rvConnections.context, LinearLayoutManager.HORIZONTAL, false)
                rvConnections.adapter = HorizontalConnectionsAdapter(model.connections)
            } else {
                rvConnections.setVisible(false)
            }
        }
    }

    private fun bindArticle(holder: BaseViewHolder, model: ResourceModel) {
        holder.itemView.let {
            // The icon shows only for a non-empty URL whose model has not failed before.
            // Membership in failedIcons is checked with equals.
            if (model.icon.isNotEmpty() && model !in failedIcons) {
                it.iconImageView.setVisible(true)
                loadThumbnail(it.iconImageView, model.icon, object : Callback {
                    // Nothing is needed on success, since Picasso has already set the image.
                    override fun onSuccess() {

                    }

                    // The model is recorded, and the row is rebound if the holder still has a
                    // position. The rebind finds the model in failedIcons and hides the icon, so
                    // the load is not retried.
                    override fun onError() {
                        failedIcons.add(model)
                        holder.adapterPosition.let { pos ->
                            if (pos != RecyclerView.NO_POSITION) {
                                notifyItemChanged(pos)
                            }
                        }
                    }
                })
            } else {
                it.iconImageView.setVisible(false)
            }
            it.resourceTypeImageView.setImageResource(R.drawable.ic_article)
            // The article badge follows the same rule as the icon, so it disappears together with
            // a failed thumbnail.
            it.resourceTypeImageView.setVisible(model.icon.isNotEmpty() && model !in failedIcons)
            it.durationView.setVisible(false)
        }
    }

    // Videos always show the icon view and duration, even when the URL is empty, and they pass no
    // failure callback.
    private fun bindVideo(holder: BaseViewHolder, model: ResourceModel) {
        holder.itemView.let {
            it.iconImageView.setVisible(true)
            loadThumbnail(it.iconImageView, model.icon)
            it.durationView.text = DateUtils.generateDurationTime(model.duration)
            it.resourceTypeImageView.setVisible(false)
            it.durationView.setVisible(true)
        }
    }

    // Picasso rejects an empty path string but accepts null, so an empty URL is mapped to null.
    private fun loadThumbnail(iv: ImageView, url: String, callback: Callback? = null) {
        // The missing-image drawable replaces the thumbnail when loading fails, and the background
        // color shows while it loads.
        val error = R.drawable.ic_missingimage_64dp
        Picasso.with(iv.context).load(if (url.isEmpty()) null else url)
                .placeholder(com.bravebex.auth.R.color.colorBackground)
                .error(error)
                .centerCrop()
                .fit()
                .into(iv, callback)
    }

}
