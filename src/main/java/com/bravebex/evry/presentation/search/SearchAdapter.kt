/*
 * Shows decks, resources, sources and source domains as search results in an infinite-scroll list.
 * Assigning items diffs the new list against the current one and dispatches the changes. Each
 * wrapper's type picks its view holder, and binding passes the wrapper to that holder. The
 * selection and domain listeners are passed to holders when they are created, so set them before
 * the list fills.
 */
package com.bravebex.evry.presentation.search

import android.view.ViewGroup

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.components.comparators.SearchItemComparator
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import com.bravebex.evry.presentation.search.holders.BaseSearchViewHolder
import com.bravebex.evry.presentation.search.holders.DeckViewHolder
import com.bravebex.evry.presentation.search.holders.ResourceViewHolder
import com.bravebex.evry.presentation.search.holders.SourceDomainViewHolder
import com.bravebex.evry.presentation.search.holders.SourceViewHolder
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.components.SearchItemWrapper
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel

class SearchAdapter : InfScrollRecyclerViewAdapter<SearchItemWrapper>(
    0,
    R.layout.layout_no_results_found
) {
    var searchSourceListener: ((Int, SelectableSourceModel) -> Unit)? = null
    var searchDeckListener: ((Int, SelectableDeckModel) -> Unit)? = null
    var sourceDomainOnClickListener: ((SourceDomainData) -> Unit)? = null
    var onItemClickListener: ((SearchItemWrapper) -> Unit)? = null
    var onOpenLinkListener: ((link: String) -> Unit)? = null

    private val searchItemComparator = SearchItemComparator()

    override var items: List<SearchItemWrapper>
        get() = super.items
        set(value) {
        // Header and footer counts are passed so the diff can account for rows that sit outside
        // items.
        val diff = searchItemComparator.calculateDiff(items, value, headersCount, footersCount)
        // The changes are dispatched with a copy of the new list, so later edits to the caller's
        // list do not reach it.
        dispatchUpdates(ArrayList(value), diff)
    }

    override fun getItemType(position: Int): Short {
        return items[position].type
    }

    /**
     * Any type other than the four handled throws IllegalArgumentException.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseSearchViewHolder {
        return when (viewType) {
            SearchItemWrapper.TYPE_DECK -> DeckViewHolder.newInstance(parent, searchDeckListener)
            SearchItemWrapper.TYPE_RESOURCE -> ResourceViewHolder.newInstance(parent)
            SearchItemWrapper.TYPE_SOURCE ->
                SourceViewHolder.newInstance(parent, searchSourceListener)
            SearchItemWrapper.TYPE_SOURCE_DOMAIN ->
                SourceDomainViewHolder.newInstance(parent, sourceDomainOnClickListener)
            else -> throw IllegalArgumentException("No holder for this resource type")
        }
    }

    override fun bindItem(holder: BaseRecyclerViewAdapter.BaseViewHolder, position: Int) {
        val item = items[position]
        // This listener is read on every bind, and the lambda captures the item found at this
        // position when binding.
        onItemClickListener?.let { listener ->
            holder.itemView.setOnClickListener { listener.invoke(item) }
        }
        // Every holder that createItemViewHolder builds is a BaseSearchViewHolder, and this cast
        // relies on that.
        val baseHolder = holder as BaseSearchViewHolder
        baseHolder.bindItem(item)
    }
}
