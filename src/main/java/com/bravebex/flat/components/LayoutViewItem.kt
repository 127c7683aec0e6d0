/*
 * Wraps a layout resource as a list item for BaseRecyclerViewAdapter: it inflates the layout into
 * a plain view holder and leaves binding to an optional callback.
 */
package com.bravebex.flat.components

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem

class LayoutViewItem(
  @param:LayoutRes private val layoutId: Int,
  externalBindProvider: ((BaseRecyclerViewAdapter.BaseViewHolder) -> Unit)? = null
) : IRecyclerViewItem {
  private val bindProvider: ((BaseRecyclerViewAdapter.BaseViewHolder) -> Unit)? = externalBindProvider
  /**
   * Assigned once per instance at construction, not once per layout.
   */
  override val viewType: Short = IRecyclerViewItem.getNextType()

  override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
    // The parent supplies layout params but the view is not attached, since RecyclerView adds it
    // itself.
    val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    return BaseRecyclerViewAdapter.BaseViewHolder(view)
  }

  override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
    // Without a callback the layout is shown as inflated.
    bindProvider?.invoke(holder)
  }
}
