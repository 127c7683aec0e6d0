/*
 * Binds resource previews for a list in a dialog. Each row shows an optional image, the plain
 * title and the description rendered from HTML. Items come from LoadingRecyclerViewAdapter, and
 * bindItem reads them by position and starts a Picasso load only for resources that have an icon.
 */
package com.bravebex.flat.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.flat.adapters.base.LoadingRecyclerViewAdapter
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.squareup.picasso.Picasso

class PreviewSourceDialogAdapter : LoadingRecyclerViewAdapter<ResourceModel>() {

    override fun createItemViewHolder(
        parent: ViewGroup,
        viewType: Short
    ): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.layout_resource_preview_item,
                    parent,
                    false
                )
        )
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        // Rows without an icon hide the image instead of loading one. Because views are recycled,
        // the other branch must make the image visible again.
        if (items[position].icon.isNotEmpty()) {
            loadIcon(holder.itemView, position)
            holder.itemView.findViewById<ImageView>(R.id.imagePreview).setVisible(true)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imagePreview).setInvisible(true)
        }
        // The title is set as plain text, while the description on the next line is converted from
        // HTML.
        holder.itemView.findViewById<TextView>(R.id.titlePreview).text = items[position].title
        holder.itemView.findViewById<TextView>(R.id.detailsPreview).text = HtmlUtils.fromHtmlToSpanned(items[position].description)
    }

    private fun loadIcon(
            view: View,
            position: Int
    ) {
        with(view) {
            // The background color fills the view while the image loads. The error drawable
            // appears when a non-empty icon URL fails to load.
            Picasso.with(context)
                .load(if (items[position].icon.isEmpty()) null else items[position].icon)
                .placeholder(com.bravebex.auth.R.color.colorBackground)
                .error(R.drawable.ic_missingimage_64dp)
                .fit()
                .centerCrop()
                .into(
                    findViewById<ImageView>(R.id.imagePreview)
                )
        }
    }
}
