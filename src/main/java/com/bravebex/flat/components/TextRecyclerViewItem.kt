/*
 * A recycler list item that shows one string resource in an inflated TextView, with optional
 * colour, minimum height and click handling supplied by the caller. createViewHolder inflates the
 * layout, and bind applies this item's settings to the holder's view.
 */
package com.bravebex.flat.components

import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import org.jetbrains.anko.dimen

class TextRecyclerViewItem(@StringRes var textResId: Int,
                           @ColorRes var textColorResId: Int = 0,
                           @DimenRes var heightResId: Int = 0) : IRecyclerViewItem {
    /**
     * Each instance asks IRecyclerViewItem for its own type when it is constructed.
     */
    override val viewType: Short = IRecyclerViewItem.getNextType()
    var getLayoutParamsListener: ((View) -> Unit)? = null
    var onClickListener: (() -> Unit)? = null

    override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.text_view_item, parent, false)
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
        (holder.itemView as? TextView)?.run {
            // This runs before the text and styling are set, so the caller gets the view first,
            // for example to adjust its layout params.
            getLayoutParamsListener?.invoke(this)

            setText(textResId)

            // A zero in heightResId or textColorResId means no override, so the layout's own
            // values stay.
            if (heightResId != 0) {
                minHeight = holder.itemView.context.dimen(heightResId)
            }

            if (textColorResId != 0) {
                setTextColor(holder.itemView.context.getColorCompat(textColorResId))
            }

            // A click handler is attached only when onClickListener is set at bind time.
            onClickListener?.let { listener ->
                setOnClickListener { listener() }
            }
        }
    }
}
