/*
 * Shows one reaction cell per EmotionLayoutDescription, all from the same layout. Header and
 * footer texts appear only when they are non-empty, and they are tinted with the color resources
 * held in headerTextColor and footerTextColor. Inactive items have their image dimmed to the
 * item's inactiveOpacity. A tap reports the cell's position to clickListener. The two color fields
 * are read on each bind, so they should be set before the list is shown.
 */
package com.bravebex.flat.adapters

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.auth.R
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.flat.models.EmotionLayoutDescription
import com.bravebex.main.setVisible
import kotlinx.android.synthetic.main.layout_reaction.view.*

class EmotionsAdapter: BaseRecyclerViewAdapter<EmotionLayoutDescription>() {
    var clickListener: EmotionsAdapterClickListener? = null
    // Holds a color resource id, resolved with getColorStateList at bind time, so a state-list
    // resource can pick a color from the checked state set just above it.
    var headerTextColor = R.color.textColorPrimary
    var footerTextColor = R.color.textColorPrimary

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(com.bravebex.evry.R.layout.layout_reaction, parent, false)
        return BaseViewHolder(view)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.let {
            // An empty header hides the view explicitly, because a recycled cell could otherwise
            // keep the previous item's header.
            if (item.headerText.isNotEmpty()) {
                val tv = it.headerTextView
                tv.setVisible(true)
                tv.text = item.headerText
                // The checked state mirrors isActive, so a checked-aware color list can style
                // active items differently.
                tv.isChecked = item.isActive
                tv.setTextColor(ContextCompat.getColorStateList(tv.context, headerTextColor))
            } else {
                it.headerTextView.setVisible(false)
            }
            if (item.footerText.isNotEmpty()) {
                val tv = it.footerTextView
                tv.setVisible(true)
                tv.text = item.footerText
                tv.isChecked = item.isActive
                tv.setTextColor(ContextCompat.getColorStateList(tv.context, footerTextColor))
            } else {
                it.footerTextView.setVisible(false)
            }
            it.reactionImageView.setImageResource(item.emotionImageId)
            // For example, an inactive item with inactiveOpacity 0.4 draws its image at 40%, while
            // active items always draw at 1f.
            it.reactionImageView.alpha = if (!item.isActive) item.inactiveOpacity else 1f
            // clickListener is read when the tap happens, so it can be assigned after binding, and
            // a null listener ignores the tap.
            it.setOnClickListener { clickListener?.onEmotionClick(position) }
        }
    }

    interface EmotionsAdapterClickListener {
        fun onEmotionClick(position: Int)
    }

}
