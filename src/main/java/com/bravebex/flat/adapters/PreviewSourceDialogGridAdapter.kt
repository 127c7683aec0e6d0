/*
 * Binds resource previews for a grid in a dialog, where each cell has an image and a description
 * rendered from HTML. Unlike the list adapter, every cell starts a Picasso load. An empty icon is
 * passed as null, so Picasso shows the background-color placeholder without making a request.
 */
package com.bravebex.flat.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.flat.adapters.base.LoadingRecyclerViewAdapter
import com.bravebex.infrastructure.tools.HtmlUtils
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.squareup.picasso.Picasso

class PreviewSourceDialogGridAdapter : LoadingRecyclerViewAdapter<ResourceModel>() {

    override fun createItemViewHolder(
        parent: ViewGroup,
        viewType: Short
    ): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.layout_resource_preview_grid_item,
                    parent,
                    false
                )
        )
    }

    /**
     * Grid cells show no title, only the image and the description.
     */
    override fun bindItem(holder: BaseViewHolder, position: Int) {
        loadIcon(
            holder.itemView.findViewById<ImageView>(R.id.imagePreviewGrid),
            position
        )
        holder.itemView.findViewById<TextView>(R.id.detailsPreviewGrid).text = HtmlUtils.fromHtmlToSpanned(items[position].description)
    }

    private fun loadIcon(
        view: ImageView,
        position: Int
    ) {
        // fit() waits until the image view has been measured and then resizes to it, and
        // centerCrop fills the cell.
        Picasso.with(view.context)
            .load(if (items[position].icon.isEmpty()) null else items[position].icon)
            .placeholder(com.bravebex.auth.R.color.colorBackground)
            .error(R.drawable.ic_missingimage_64dp)
            .centerCrop()
            .fit()
            .into(view)
    }
}
