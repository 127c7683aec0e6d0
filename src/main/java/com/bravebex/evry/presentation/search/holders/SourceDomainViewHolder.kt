/*
 * Binds a source-domain search row: bindItem shows the domain's title and a subtitle built from
 * its domain, sends row clicks to the optional listener, and themes the row by the notSafe flag.
 * Both branches set the same five things: the background, both text colors, the chevron tint and
 * the icon. Because of this, a reused row does not keep the other theme. newInstance inflates
 * layout_source_domain_item and passes the listener through.
 */
package com.bravebex.evry.presentation.search.holders

import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.view.View
import android.view.ViewGroup

import com.bravebex.evry.R
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import com.bravebex.flat.components.SearchItemWrapper
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_source_domain_item.view.*

class SourceDomainViewHolder(view: View, var sourceDomainOnClickListener: ((SourceDomainData) -> Unit)?)
    : BaseSearchViewHolder(view) {

    override fun bindItem(item: SearchItemWrapper) {
        super.bindItem(item)
        item.sourceDomain?.let { sourceDomain ->

            view.sourceDomainTitleTextView.text = sourceDomain.title

            view.sourceDomainSubTitleTextView.text =
                String.format(context.getString(R.string.flat_see_all_feeds_under), sourceDomain.domain)

            // The listener is looked up at click time, so replacing sourceDomainOnClickListener
            // takes effect without a rebind. A null listener makes the click do nothing.
            itemView.setOnClickListener {
                sourceDomainOnClickListener?.invoke(sourceDomain)
            }

            // Flagged domains get the NSWF background and white texts and chevron. They also use
            // the white browser icon as both placeholder and error image.
            if (sourceDomain.notSafe) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorNSWFSourceBackground))
                view.sourceDomainTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.textColorWhite))
                view.sourceDomainSubTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.textColorWhite))
                ImageViewCompat.setImageTintList(view.chevronImageView,
                    ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.white)))
                Picasso.with(context)
                    .load(sourceDomain.iconUrl.takeIf { !it.isNullOrBlank() })
                    .placeholder(R.drawable.ic_browser_white)
                    .error(R.drawable.ic_browser_white)
                    .fit()
                    .centerCrop()
                    .into(view.sourceDomainIconImageView)
            } else {
                // Restores the primary theme for every color that the flagged branch changes.
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                view.sourceDomainTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary))
                view.sourceDomainSubTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                ImageViewCompat.setImageTintList(view.chevronImageView,
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textColorPrimary)))
                Picasso.with(context)
                    .load(sourceDomain.iconUrl.takeIf { !it.isNullOrBlank() })
                    .placeholder(R.drawable.ic_browser)
                    .error(R.drawable.ic_browser)
                    .fit()
                    .centerCrop()
                    .into(view.sourceDomainIconImageView)
            }


        }
    }

    companion object {

        const val layoutId = R.layout.layout_source_domain_item

        fun newInstance(parent: ViewGroup,
                        sourceDomainOnClickListener: ((SourceDomainData) -> Unit)?): SourceDomainViewHolder {
            return SourceDomainViewHolder(BaseSearchViewHolder.getInflatedView(parent, layoutId), sourceDomainOnClickListener)
        }
    }
}
