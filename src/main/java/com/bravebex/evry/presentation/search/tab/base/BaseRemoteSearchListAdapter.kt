/*
 * Base adapter for remote search lists. It shows layout_no_results_found when the list is empty
 * and builds every item holder from the subclass's itemLayoutId, ignoring viewType.
 */
package com.bravebex.evry.presentation.search.tab.base

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter

abstract class BaseRemoteSearchListAdapter<T : Any> :
    InfScrollRecyclerViewAdapter<T>(
        emptyLayoutId = R.layout.layout_no_results_found
    ) {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseRecyclerViewAdapter.BaseViewHolder {
        // With attachToRoot set to false, RecyclerView attaches the view itself while the parent
        // still supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    companion object {
        const val IMAGE_PLACEHOLDER: String = "~IMAGE_PLACEHOLDER~"
    }

    /**
     * Read each time a holder is created, so all items in one adapter share this single layout.
     */
    abstract val itemLayoutId: Int
}
