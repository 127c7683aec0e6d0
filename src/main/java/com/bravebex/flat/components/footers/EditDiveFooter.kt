/*
 * An edit-dive footer row whose add-new-deck button forwards clicks to an optional callback. The
 * row is inflated in createViewHolder, and the click handler is attached in bind, so each rebind
 * of a holder replaces that handler.
 */
package com.bravebex.flat.components.footers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R
import kotlinx.android.synthetic.main.layout_footer_edit_dive.view.*

class EditDiveFooter : IRecyclerViewItem {

    // Null means clicks on the button do nothing; it can be set before or after bind because it is
    // read at click time.
    var addNewDeckListener: (() -> Unit)? = null

    override val viewType: Short
        get() = TYPE

    override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_footer_edit_dive, parent, false)
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
        with(holder.itemView) {
            addNewDeckButtonView.setOnClickListener {
                addNewDeckListener?.invoke()
            }
        }
    }

    companion object {
        /**
         * Evaluated once per class and returned for every instance, so all EditDiveFooter rows
         * share one view type.
         */
        private val TYPE: Short = IRecyclerViewItem.getNextType()

        fun getType(): Short {
            return TYPE
        }
    }
}
