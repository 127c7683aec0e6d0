/*
 * A static header row that only inflates the home header layout. bind is empty, so the row has no
 * data to refresh, and its view type comes from a single companion value shared by all instances.
 */
package com.bravebex.flat.components.headers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R

class DecksAdapterHeader : IRecyclerViewItem {

    override val viewType: Short
        get() = TYPE

    override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_home_header, parent, false)
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
    }

    companion object {
        /**
         * Initialised once per class and returned by both viewType and getType.
         */
        private val TYPE: Short = IRecyclerViewItem.getNextType()

        fun getType(): Short {
            return TYPE
        }
    }
}
