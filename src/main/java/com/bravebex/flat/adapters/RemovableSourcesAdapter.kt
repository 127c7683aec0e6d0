/*
 * Shows a mutable list of SourceModel rows, each with a name, a shortened URL, an icon and a
 * remove button. The items setter replaces the whole list with a full refresh. removeItem and
 * appendItem edit that same list in place and send per-item notifications. The remove button only
 * reports to SourceListener and does not remove the row itself.
 */
package com.bravebex.flat.adapters

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.networking.services.models.sources.SourceModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_removable_source.view.*

class RemovableSourcesAdapter : RecyclerView.Adapter<RemovableSourcesAdapter.ViewHolder>() {
    var items: ArrayList<SourceModel> = ArrayList()
        set(value) {
            // The assigned list is kept by reference, so later removeItem and appendItem calls
            // also change the caller's list.
            field = value
            notifyDataSetChanged()
        }

    var listener: SourceListener? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.layout_removable_source, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            // Both branches set the same background, both text colors and the remove drawable, so
            // a recycled view never keeps the style of the other kind of source.
            if (item.notSafe) {
                setBackgroundColor(context.getColorCompat(R.color.colorNSWFSourceBackground))
                sourceTitle.setTextColor(context.getColorCompat(com.bravebex.auth.R.color.textColorWhite))
                sourceSubTitle.setTextColor(context.getColorCompat(com.bravebex.auth.R.color.textColorWhite))
                removeItemView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_remove_white))
            } else {
                setBackgroundColor(context.getColorCompat(com.bravebex.auth.R.color.colorPrimary))
                sourceTitle.setTextColor(context.getColorCompat(com.bravebex.auth.R.color.textColorPrimary))
                sourceSubTitle.setTextColor(context.getColorCompat(com.bravebex.auth.R.color.textColorSecondary))
                removeItemView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_remove))
            }
            sourceTitle.text = item.name
            sourceSubTitle.text = UrlUtils.getPrettyUrl(item.url)
            // adapterPosition is read when the button is tapped, not at bind time, so the index is
            // still correct after earlier rows have been removed.
            removeItemView.setOnClickListener { listener?.onRemoveIconClick(holder.adapterPosition, item) }
            // Picasso shows ic_browser while loading and on failure. An empty image string skips
            // loading and shows the same icon directly.
            if (item.image.isNotEmpty()) {
                Picasso.with(context).load(item.image).placeholder(R.drawable.ic_browser).error(R.drawable.ic_browser).fit().centerCrop().into(sourceIcon)
            } else {
                sourceIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_browser))
            }
        }
    }

    fun removeItem(index: Int) {
        val size = items.size
        // An out-of-range index returns without any change. This also covers the -1 from indexOf
        // when the source is not in the list.
        if (index !in 0 until size) {
            return
        }
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    fun removeItem(source: SourceModel) {
        removeItem(items.indexOf(source))
    }

    fun appendItem(source: SourceModel) {
        items.add(source)
        // The new item was added last, so its index is size - 1. For example, a list that grows
        // from 3 to 4 items notifies index 3.
        notifyItemInserted(items.size - 1)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface SourceListener {
        fun onRemoveIconClick(index: Int, source: SourceModel)
    }
}
