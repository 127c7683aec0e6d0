/*
 * An infinite-scroll adapter for search results grouped by domain. Each SourceDomainData row is
 * shown either as one source item or as a domain summary row. getItemType picks the type from how
 * many sources the domain holds. createItemViewHolder builds the matching holder. bindItem asks
 * for the type again and binds either the first source through SourceItemViewHolder or the domain
 * row through bindDomainItem. Clicks go to three injected callbacks: source item, preview and
 * domain.
 */
package com.bravebex.evry.presentation.quick_add_deck

import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.networking.services.models.sources.SourceModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_source_domain_item.view.*

class SourcesSearchAdapter(
        val onItemClickListener: (SourceModel) -> Unit,
        val onPreviewClickListener: (SourceModel) -> Unit,
        val onSourceDomainClickListener: (SourceDomainData) -> Unit
) : InfScrollRecyclerViewAdapter<SourceDomainData>() {

    // Only TYPE_ITEM_SOURCE_DOMAIN gets the domain layout. Every other type, including
    // TYPE_ITEM_SOURCE, falls to the else branch. The domain row uses a plain BaseViewHolder
    // because this adapter binds it directly.
    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseRecyclerViewAdapter.BaseViewHolder {
        return when (viewType) {
            TYPE_ITEM_SOURCE_DOMAIN -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_source_domain_item, parent, false)
                BaseRecyclerViewAdapter.BaseViewHolder(view)
            }
            else -> SourceItemViewHolder(parent, onItemClickListener, onPreviewClickListener)
        }
    }

    override fun bindItem(holder: BaseRecyclerViewAdapter.BaseViewHolder, position: Int) {
        val domainData = items[position]
        when (getItemType(position)) {
            // Index 0 exists because getItemType returns TYPE_ITEM_SOURCE only when the list has
            // exactly one entry.
            TYPE_ITEM_SOURCE -> (holder as SourceItemViewHolder).bindItem(holder.itemView, domainData.sources[0])
            TYPE_ITEM_SOURCE_DOMAIN -> bindDomainItem(holder.itemView, domainData)
        }
    }

    // A domain with a single source is shown as a plain source item
    override fun getItemType(position: Int): Short {
        val source = items[position]
        // For example, 1 source gives TYPE_ITEM_SOURCE, while 3 sources, or an empty list, give
        // TYPE_ITEM_SOURCE_DOMAIN.
        return if (source.sources.size == 1) TYPE_ITEM_SOURCE else TYPE_ITEM_SOURCE_DOMAIN
    }

    private fun bindDomainItem(view: View, domainData: SourceDomainData) {
        val context = view.context

        view.sourceDomainTitleTextView.text = domainData.title
        // The domain name is put into the localized "see all feeds under" format string.
        view.sourceDomainSubTitleTextView.text = String.format(context.getString(R.string.flat_see_all_feeds_under), domainData.domain)

        // The whole row is clickable and hands the full domain group to the domain callback.
        view.setOnClickListener {
            onSourceDomainClickListener(domainData)
        }

        // The colours follow the same notSafe split as SourceItemViewHolder, so both kinds of row
        // look alike in one list.
        if (domainData.notSafe) {
            view.setBackgroundColor(context.getColorCompat(R.color.colorNSWFSourceBackground))
            view.sourceDomainTitleTextView.setTextColor(context.getColorCompat(R.color.textColorWhite))
            view.sourceDomainSubTitleTextView.setTextColor(context.getColorCompat(R.color.textColorWhite))
            // The chevron tint is chosen to stand out on the current background: colorPrimary on
            // the NSWF background, textColorPrimary on the normal one.
            ImageViewCompat.setImageTintList(view.chevronImageView as ImageView, ColorStateList.valueOf(context.getColorCompat(R.color.colorPrimary)))
            // The icon URL may be null. Null or blank values both become null, so the placeholder
            // is shown without a request.
            Picasso.with(context)
                    .load(domainData.iconUrl.takeIf { !it.isNullOrBlank() })
                    .placeholder(R.drawable.ic_browser_white)
                    .error(R.drawable.ic_browser_white)
                    .fit()
                    .centerCrop()
                    .into(view.sourceDomainIconImageView as ImageView)
        } else {
            view.setBackgroundColor(context.getColorCompat(R.color.colorPrimary))
            view.sourceDomainTitleTextView.setTextColor(context.getColorCompat(R.color.textColorPrimary))
            view.sourceDomainSubTitleTextView.setTextColor(context.getColorCompat(R.color.textColorSecondary))
            ImageViewCompat.setImageTintList(view.chevronImageView as ImageView, ColorStateList.valueOf(context.getColorCompat(R.color.textColorPrimary)))
            Picasso.with(context)
                    .load(domainData.iconUrl.takeIf { !it.isNullOrBlank() })
                    .placeholder(R.drawable.ic_browser)
                    .error(R.drawable.ic_browser)
                    .fit()
                    .centerCrop()
                    .into(view.sourceDomainIconImageView as ImageView)
        }
    }

    // The constants are Shorts to match the viewType type used by createItemViewHolder and
    // getItemType.
    companion object {
        const val TYPE_ITEM_SOURCE: Short = 1
        const val TYPE_ITEM_SOURCE_DOMAIN: Short = 2
    }
}
