/*
 * A static decks footer row whose add-deck button calls the constructor's callback. The click
 * handler is attached once, when the view holder is created, and bind has nothing to refresh.
 */
package com.bravebex.flat.components.footers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R
import kotlinx.android.synthetic.main.layout_footer_decks.view.*

class DecksAdapterFooter(var addClickListener: () -> Unit) : IRecyclerViewItem {

    override val viewType: Short
        get() = TYPE

    override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_footer_decks, parent, false)
        with(view) {
            // The lambda reads the addClickListener property on each click, so assigning a new
            // callback later also affects views that already exist.
            addDeckButton.setOnClickListener { addClickListener.invoke() }
        }
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
    }

    companion object {
        /**
         * Computed once, when the companion object is initialised, and shared by every
         * DecksAdapterFooter instance as its viewType.
         */
        private val TYPE: Short = IRecyclerViewItem.getNextType()

        fun getType(): Short {
            return TYPE
        }
    }
}
