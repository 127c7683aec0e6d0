/*
 * Lists resources in a horizontal strip, with each row in either an image layout (with or without
 * a duration label) or a no-image layout, plus an optional nested row of connection avatars.
 * Assigning items diffs the new list against the previous one, and bindItem uses getItemType to
 * pick which binder fills the row. When Picasso fails to load a row's icon, the model is added to
 * failedIconModels and its position is re-notified. After that, getItemType returns 3 for it,
 * which selects the no-image layout.
 */
package com.bravebex.flat.adapters

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter.BaseViewHolder
import com.bravebex.evry.R
import com.bravebex.flat.utils.diffUtils.ResourceDiffCallback
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.setGone
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.utils.DateUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class HorizontalListResourcesAdapter : BaseRecyclerViewAdapter<ResourceModel>() {

    /**
     * The listener is read at click time, so it can be set or replaced after rows are bound.
     */
    var onItemClickListener: ((ResourceModel) -> Unit)? = null
    /**
     * When false, every row hides its nested connections list, even if the resource has
     * connections.
     */
    var includeConnections = false

    /**
     * One pool is shared by every nested connections list, so avatar views can be reused across
     * rows instead of each nested RecyclerView keeping its own.
     */
    private var recycledViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * Models whose icon failed to load. Lookups use contains, so a match depends on
     * ResourceModel's equals.
     */
    private val failedIconModels = ArrayList<ResourceModel>()
    private val diffCallback = ResourceDiffCallback()
    override var items: List<ResourceModel> = listOf()

    set(value) {
        // Diffing needs an old list. When the current list is empty, a full refresh is used
        // instead. The diff also receives the adapter's header and footer counts.
        if (items.isNotEmpty()) {
            val diffResult = diffCallback.calculateDiff(
                    items,
                    value,
                    headersCount,
                    footersCount
            )
            // field must hold the new list before the updates are dispatched, because the
            // resulting rebinds read items.
            field = value
            diffResult.dispatchUpdatesTo(this)
        } else {
            // Reached on the first assignment and whenever the previous list was empty.
            field = value
            notifyDataSetChanged()
        }
    }

    // 1: item with duration, 2: item without duration, 3: item without image
    override fun getItemType(position: Int): Short {
        // The type must match bindItem: 1 binds duration, 2 binds the icon without duration, and 3
        // uses the no-image layout. Any resource whose icon failed to load moves to 3.
        return items[position].let { resource ->
            when {
                failedIconModels.contains(resource) || (resource.type == 1 && resource.icon.isEmpty()) -> 3
                resource.type == 1 -> 2
                else -> 1
            }.toShort()
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(
                when (viewType) {
                    // Types 1 and 2 share one layout and differ only in whether the duration view
                    // is shown.
                    3.toShort() -> R.layout.layout_resource_no_image_horizontal_list
                    else -> R.layout.layout_resource_item_horizontal_list
                },
                parent,
                false
            )
        return BaseViewHolder(view)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        items[position].let { model ->
            bindTitleAndConnections(holder, model)
            // Type 3 has no branch here, so the no-image layout gets only its title and
            // connections.
            when (getItemType(position)) {
                1.toShort() -> bindDurationItem(holder, model)
                2.toShort() -> bindDefaultItem(holder, model)
            }
            holder.itemView.setOnClickListener {
                onItemClickListener?.invoke(model)
            }
        }
    }

    private fun bindTitleAndConnections(holder: BaseViewHolder, model: ResourceModel) {
        with(holder.itemView) {
            if (!model.title.isBlank()) {
                findViewById<TextView>(R.id.titleView).text = HtmlUtils.fromHtmlToSpanned(model.title)
                findViewById<TextView>(R.id.titleView).setVisible()
            } else {
                findViewById<TextView>(R.id.titleView).setInvisible()
            }
            findViewById<RecyclerView>(R.id.recyclerView).let { recyclerView ->
                if (includeConnections && model.connections.isNotEmpty()) {
                    recyclerView.setVisible()
                    // Each bind replaces the layout manager and the adapter, so a recycled row
                    // never shows the previous resource's connections.
                    recyclerView.setRecycledViewPool(recycledViewPool)
                    recyclerView.setNestedScrollingEnabled(false)
                    recyclerView.setLayoutManager(
                        LinearLayoutManager(
                            recyclerView.context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    )
                    recyclerView.adapter = HorizontalConnectionsAdapter(model.connections)
                } else {
                    // The nested list is hidden when connections are turned off or the resource
                    // has none.
                    recyclerView.setGone()
                }
            }
        }
    }

    private fun bindDefaultItem(holder: BaseViewHolder,
                                model: ResourceModel) {
        with(holder.itemView) {
            loadIcon(holder, model)
            // Type 2 uses the same layout as type 1, so the duration view is switched off in case
            // a recycled holder had shown one.
            findViewById<TextView>(R.id.durationView).setVisible(false)
        }
    }

    private fun bindDurationItem(holder: BaseViewHolder,
                                 model: ResourceModel) {
        with(holder.itemView) {
            loadIcon(holder, model)
            findViewById<TextView>(R.id.durationView).text = DateUtils.generateDurationTime(model.duration)

            findViewById<TextView>(R.id.durationView).setVisible(true)
        }
    }

    private fun loadIcon(
        holder: BaseViewHolder,
        model: ResourceModel
    ) {
        with(holder.itemView) {
            // A blank icon is loaded as null, which makes Picasso show the color placeholder
            // without making a request. No error drawable is set because failures are handled in
            // the callback below.
            Picasso.with(context)
                .load(if (model.icon.isEmpty()) null else model.icon)
                .placeholder(R.color.colorHomeNoImage)
                .centerCrop()
                .fit()
                .into(
                    findViewById<ImageView>(R.id.iconImageView),
                    object : Callback {
                        override fun onSuccess() {
                        }

                        // Recording the model makes getItemType return 3 for it. If the holder has
                        // no adapter position (NO_POSITION), no row is notified.
                        override fun onError() {
                            failedIconModels.add(model)
                            holder.adapterPosition.takeIf { position -> position != RecyclerView.NO_POSITION }
                                ?.let { position ->
                                    notifyItemChanged(position)
                                }
                        }
                    }
                )
        }
    }
}
