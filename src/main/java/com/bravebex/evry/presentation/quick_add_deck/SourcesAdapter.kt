/*
 * An infinite-scroll adapter that shows each SourceModel as a SourceItemViewHolder and passes
 * along the adapter's item and preview callbacks.
 */
package com.bravebex.evry.presentation.quick_add_deck

import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.networking.services.models.sources.SourceModel

class SourcesAdapter(
        val onItemClickListener: (SourceModel) -> Unit,
        val onPreviewClickListener: (SourceModel) -> Unit
) : InfScrollRecyclerViewAdapter<SourceModel>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short) =
            SourceItemViewHolder(parent, onItemClickListener, onPreviewClickListener)

    /**
     * The cast holds because createItemViewHolder returns a SourceItemViewHolder for every view
     * type.
     */
    override fun bindItem(holder: BaseRecyclerViewAdapter.BaseViewHolder, position: Int) {
        val model = items[position]
        (holder as SourceItemViewHolder).bindItem(holder.itemView, model)
    }
}
