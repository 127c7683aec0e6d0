/*
 * A footer row that shows a string resource as its title and reports taps to one optional
 * callback. bind sets the title and hooks up both the whole row and its next button, so either tap
 * fires the same listener.
 */
package com.bravebex.flat.components.footers

import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R
import kotlinx.android.synthetic.main.layout_footer_search_web.view.*

class SearchWebFooter(@StringRes val titleRes: Int) : IRecyclerViewItem {

    var searchClickListener: (() -> Unit)? = null

    override val viewType: Short
        get() = TYPE

    override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_footer_search_web, parent, false)
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
        with(holder.itemView) {
            webSearchFooterTitleView.setText(titleRes)
            // The row and the button each get a handler, so a tap on the button is handled by the
            // button's own listener rather than also reaching the row's.
            setOnClickListener { searchClickListener?.invoke() }
            nextButtonView.setOnClickListener { searchClickListener?.invoke() }
        }
    }

    companion object {
        private val TYPE: Short = IRecyclerViewItem.getNextType()

        fun getType(): Short {
            return TYPE
        }
    }
}
