/*
 * Binds text search results (title, link, description) to rows of a paged list. Tapping a row
 * hands its link to onOpenLinkListener. Assigning items diffs the new list against the current one
 * before dispatching updates, so callers just assign a whole new list.
 */
package com.bravebex.evry.presentation.search.tab.text

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.model.data.remote.data.result.TextSearchResult
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListAdapter
import kotlinx.android.synthetic.main.layout_web_search_item.view.*

class TextAdapter(
    var onOpenLinkListener: (String) -> Unit
) : BaseRemoteSearchListAdapter<TextSearchResult>() {
    override val itemLayoutId: Int = R.layout.layout_web_search_item
    private val comparator = TextComparator()

    // New lists are diffed against the current one so only changed rows are updated
    override var items: List<TextSearchResult>
        get() = super.items
        set(value) {
            val result = comparator.calculateDiff(super.items, value, headersCount, footersCount)
            dispatchUpdates(ArrayList(value), result)
        }

    override fun bindItem(holder: BaseRecyclerViewAdapter.BaseViewHolder, position: Int) {
        val item = items[position]

        with(holder.itemView) {
            titleTextView.text = item.title
            linkTextView.text = item.link
            descriptionTextView.text = item.description

            setOnClickListener {
                // The link comes from the item captured when the row was bound, not from the row's
                // position at click time.
                onOpenLinkListener(item.link)
            }
        }
    }
}
