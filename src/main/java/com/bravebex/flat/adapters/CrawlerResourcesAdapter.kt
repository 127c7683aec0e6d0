/*
 * Shows crawler resources as rows with a title, a description and an icon loaded by Picasso. The
 * base adapter owns the items list and calls createItemViewHolder and bindItem; this class only
 * inflates one row layout and fills it from the model at the given position.
 */
package com.bravebex.flat.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.squareup.picasso.Picasso

class CrawlerResourcesAdapter : BaseRecyclerViewAdapter<CrawlerResourceModel>(){

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_crawler_resource, parent, false)
        return BaseViewHolder(view)
    }

    /**
     * Reads items by the position passed in, so the base adapter must pass an index into items.
     */
    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val model = items[position]
        val itemView = holder.itemView

        itemView.findViewById<TextView>(R.id.titleView).run {
            text = model.title
        }

        itemView.findViewById<TextView>(R.id.descriptionView).run {
            text = model.description
        }

        Picasso.with(itemView.context)
            .load(if (model.icon.isEmpty()) null else model.icon)
            .error(R.drawable.ic_missingimage_64dp)
            .fit()
            .centerCrop()
            .into(itemView.findViewById<ImageView>(R.id.imageView))
    }
}
