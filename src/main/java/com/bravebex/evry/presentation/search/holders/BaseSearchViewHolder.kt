/*
 * Base for search rows: subclasses inflate their layout through getInflatedView and override
 * bindItem to fill the row from one SearchItemWrapper field.
 */
package com.bravebex.evry.presentation.search.holders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.flat.components.SearchItemWrapper

open class BaseSearchViewHolder(view: View) : BaseRecyclerViewAdapter.BaseViewHolder(view) {
    val context: Context
        get() = itemView.context
    val view: View = itemView

    open fun bindItem(item: SearchItemWrapper) {

    }

    companion object {
        /**
         * Passes false so the row is not attached now, while the parent still supplies the layout
         * params.
         */
        fun getInflatedView(parent: ViewGroup, layoutId: Int): View {
            return LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
        }
    }
}
