/*
 * Shows a paged list of sources with a leading "add feed" row and passes clicks back through two
 * callbacks. Assigning items diffs the old list against the new one, adds or removes the add-feed
 * row when the list becomes non-empty or empty, and then dispatches the updates. Binding maps
 * position 0 to the add-feed row and every later position p to items[p - 1]. Both kinds of row
 * share one layout and one view holder.
 */
package com.bravebex.evry.presentation.quick_add_deck

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.components.comparators.SourceDiffComparator
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.components.TextRecyclerViewItem
import com.bravebex.networking.services.models.sources.SourceModel
import com.squareup.picasso.Picasso

class QuickAddDeckAdapter(
  val onItemClickListener: (SourceModel) -> Unit
) : InfScrollRecyclerViewAdapter<SourceModel>() {

  /**
   * Read when the add-feed row is clicked, not when it is bound, so it can be set or changed after
   * binding; while it is null the click does nothing.
   */
  var onAddFeedClickListener: (() -> Unit)? = null

  /**
   * Built once, and the pagination footer getters return this same instance every time.
   */
  private val moreFooterItem = TextRecyclerViewItem(
    R.string.flat_view_more,
    R.color.colorMoreButton,
    R.dimen.size_xxlarge
  )

  private val loadingFooterItem = TextRecyclerViewItem(
    R.string.flat_loading_more_items,
    R.color.colorMoreButton,
    R.dimen.size_xxlarge
  )

  private val diffComparator = SourceDiffComparator()

  override fun getPaginationMoreFooter(): TextRecyclerViewItem =
    moreFooterItem

  override fun getPaginationLoadingFooter(): TextRecyclerViewItem =
    loadingFooterItem

  // one extra row for the "add feed" item when there are sources
  override fun getRealItemCount(): Int =
    (if (items.isEmpty()) 0 else 1) + items.size

  override var items: List<SourceModel>
    get() = super.items
    set(value) {
      // The diff compares the current list with the new one, so it must run before dispatchUpdates
      // replaces the list; headersCount + 1 counts the headers plus the add-feed row that sit
      // before the first source.
      val result = diffComparator.calculateDiff(
        super.items,
        value,
        headersCount + 1,
        footersCount
      )
      // The add-feed row comes with the first source and goes with the last one.
      val hadSources = super.items.isNotEmpty()
      if (!hadSources && value.isNotEmpty()) notifyItemInserted(headersCount)
      // Gets its own ArrayList copy, so later changes to the caller's list do not reach the
      // adapter.
      dispatchUpdates(ArrayList(value), result)
      if (hadSources && value.isEmpty()) notifyItemRemoved(headersCount)
    }

  override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseRecyclerViewAdapter.BaseViewHolder {
    return ItemViewHolder(
      LayoutInflater
        .from(parent.context)
        .inflate(R.layout.layout_quick_add_deck_source_item, parent, false)
    )
  }

  /**
   * For example, position 3 binds items[2], while position 0 binds the add-feed row.
   */
  override fun bindItem(holder: BaseRecyclerViewAdapter.BaseViewHolder, position: Int) {
    if (holder is ItemViewHolder && position == 0) {
      holder.bindAddFeed()
    } else {
      (holder as? ItemViewHolder)?.bind(items[position - 1])
    }
  }

  inner class ItemViewHolder(itemView: View) : BaseRecyclerViewAdapter.BaseViewHolder(itemView) {
    fun bind(source: SourceModel) {
      // The listener is set again on each bind because holders are reused for different rows.
      itemView.setOnClickListener { onItemClickListener.invoke(source) }
      itemView.findViewById<TextView>(R.id.sourceTitleTextView).text = source.name
      if (source.image.isNotEmpty()) {
        Picasso.with(itemView.context)
          .load(source.image)
          .placeholder(R.drawable.ic_source_placeholder)
          .fit()
          .centerInside()
          .into(itemView.findViewById<ImageView>(R.id.sourceImageView))
      } else {
        val imageView = itemView.findViewById<ImageView>(R.id.sourceImageView)
        imageView.setImageDrawable(
          ContextCompat.getDrawable(itemView.context, R.drawable.ic_source_placeholder))
      }
    }

    fun bindAddFeed() {
      itemView.setOnClickListener { onAddFeedClickListener?.invoke() }
      itemView
        .findViewById<TextView>(R.id.sourceTitleTextView)
        .setText(R.string.flat_quick_add_feed_add)
      val imageView = itemView.findViewById<ImageView>(R.id.sourceImageView)
      imageView.setImageDrawable(
        ContextCompat.getDrawable(itemView.context, R.drawable.ic_white_plus_on_blue_64dp))
    }
  }
}
