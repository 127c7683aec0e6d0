/*
 * A fixed edit-dive header row that inflates its layout once per view holder. It has no fields and
 * an empty bind, so a recycled holder shows the same content unchanged.
 */
package com.bravebex.flat.components.headers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R

class EditDiveHeader: IRecyclerViewItem {
    override val viewType: Short
        get() = TYPE

    override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_header_edit_dive, parent, false)
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
    }

    companion object {
        /**
         * A single value for the class, exposed through both viewType and getType.
         */
        private val TYPE: Short = IRecyclerViewItem.getNextType()

        fun getType(): Short {
            return TYPE
        }
    }
}
