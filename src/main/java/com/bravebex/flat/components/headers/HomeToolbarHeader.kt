/*
 * A header row that inflates the home toolbar layout and passes the new view to a callback so the
 * caller can set it up. The callback runs in createViewHolder, not in bind, so it fires once per
 * created holder and not when a holder is recycled.
 */
package com.bravebex.flat.components.headers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R

class HomeToolbarHeader(private val listener: (toolbar: View) -> Unit) : IRecyclerViewItem {

    override val viewType: Short
        get() = TYPE

    override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.toolbar_home, parent, false)
        // The view was inflated with attachToRoot false, so it has no parent yet when the listener
        // receives it.
        listener.invoke(view)
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
    }

    companion object {
        private val TYPE: Short = IRecyclerViewItem.getNextType()

        fun getType(): Short {
            return TYPE
        }
    }
}
