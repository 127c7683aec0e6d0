package com.bravebex.evry.presentation.quick_add_deck

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.networking.services.models.sources.SourceModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_quick_add_deck_search_item.view.*

class SourceItemViewHolder(
        val parent: ViewGroup,
        val onItemClickListener: (SourceModel) -> Unit,
        val onPreviewClickListener: (SourceModel) -> Unit
) : BaseRecyclerViewAdapter.BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_quick_add_deck_search_item, parent, false)) {

    // The view is passed in rather than read from the holder, so callers hand over
    // holder.itemView.
    fun bindItem(itemView: View, item: SourceModel) {
        val context = itemView.context
        // Listeners are set again on every bind so that a recycled row calls back with its current
        // item.
        itemView.setOnClickListener { onItemClickListener(item) }
        itemView.sourceTitleTextView.text = item.name
        itemView.sourceSubTitleTextView.text = UrlUtils.getPrettyUrl(item.url)

        // Sources flagged notSafe get the NSWF background, white text and a white fallback icon.
        // All others get the primary background, primary and secondary text colours and the normal
        // icon.
        if (item.notSafe) {
            itemView.setBackgroundColor(context.getColorCompat(R.color.colorNSWFSourceBackground))
            itemView.sourceTitleTextView.setTextColor(context.getColorCompat(R.color.textColorWhite))
            itemView.sourceSubTitleTextView.setTextColor(context.getColorCompat(R.color.textColorWhite))
            // takeIf turns a blank image string into null, so Picasso makes no request and shows
            // the placeholder. fit and centerCrop size the image to the view and crop the
            // overflow.
            Picasso.with(context)
                    .load(item.image.takeIf { it.isNotBlank() })
                    .placeholder(R.drawable.ic_browser_white)
                    .error(R.drawable.ic_browser_white)
                    .fit()
                    .centerCrop()
                    .into(itemView.sourceImageView as ImageView)
        } else {
            itemView.setBackgroundColor(context.getColorCompat(R.color.colorPrimary))
            itemView.sourceTitleTextView.setTextColor(context.getColorCompat(R.color.textColorPrimary))
            itemView.sourceSubTitleTextView.setTextColor(context.getColorCompat(R.color.textColorSecondary))
            Picasso.with(context)
                    .load(item.image.takeIf { it.isNotBlank() })
                    .placeholder(R.drawable.ic_browser)
                    .error(R.drawable.ic_browser)
                    .fit()
                    .centerCrop()
                    .into(itemView.sourceImageView as ImageView)
        }

        // The preview button has its own listener, so a tap on it is handled apart from the row
        // click set above.
        itemView.previewButton.setOnClickListener {
            onPreviewClickListener(item)
        }
    }
}
