/*
 * A subtitle header row that shows the text of a string resource. The resource id is read on every
 * bind, so changing textResId takes effect only when the adapter binds the row again.
 */
package com.bravebex.flat.components.headers

import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R
import kotlinx.android.synthetic.main.layout_header_subtitle.view.*

class SubTitleHeader(@StringRes var textResId: Int) : IRecyclerViewItem {

    override val viewType: Short
        get() = TYPE

    override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_header_subtitle, parent, false)
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
        with(holder.itemView) {
            subTitleView.setText(textResId)
        }
    }

    companion object {
        /**
         * Set once when the companion initialises and shared by every SubTitleHeader row.
         */
        private val TYPE: Short = IRecyclerViewItem.getNextType()

        fun getType(): Short {
            return TYPE
        }
    }
}
