/*
 * Shows crawler sources as clickable rows, each with a name, an optional alert marker and a remote
 * icon. The base adapter calls createItemViewHolder to inflate a row and bindItem to fill it from
 * items. A click passes the bound model to the listener given at construction.
 */
package com.bravebex.flat.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_deck_crawler_source_item.view.*

class DeckCrawlerSourcesAdapter(
    var onItemClickListener: (CrawlerSourceModel) -> Unit
) : BaseRecyclerViewAdapter<CrawlerSourceModel>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_deck_crawler_source_item, parent, false)
        return BaseViewHolder(view)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val model = items[position]

        with(holder.itemView) {
            setOnClickListener { onItemClickListener.invoke(model) }
            titleTextView.text = model.name
            // Both branches set the drawable explicitly because rows are recycled, so a row that
            // showed the alert must have it cleared again.
            if (model.hasCrawlingProblem) {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alert, 0)
            } else {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            // A null or blank image URL is passed as null, which Picasso treats as no image and
            // shows the browser placeholder. The error drawable is the same icon, so a failed load
            // looks the same.
            Picasso.with(context)
                .load(model.image?.takeIf { it.isNotBlank() })
                .placeholder(R.drawable.ic_browser)
                .error(R.drawable.ic_browser)
                .fit()
                .centerCrop()
                .into(iconImageView)
        }
    }
}
