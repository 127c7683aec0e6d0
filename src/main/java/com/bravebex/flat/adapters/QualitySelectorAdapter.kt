/*
 * Lists quality labels and marks the one equal to currentQuality. Tapping a different label stores
 * it as currentQuality and reports it to qualityListener.
 */
package com.bravebex.flat.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter.BaseViewHolder
import com.bravebex.evry.R
import com.bravebex.main.setInvisible
import kotlinx.android.synthetic.main.layout_quality_item.view.*

class QualitySelectorAdapter : BaseRecyclerViewAdapter<String>() {

    var currentQuality: String = ""
    var qualityListener: QualityClickListener? = null

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.layout_quality_item, parent, false)
        return BaseViewHolder(root)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val quality = items[position]
        with(holder.itemView) {
            // The mark depends only on string equality with currentQuality, so an empty
            // currentQuality marks no row unless a label is also empty.
            qualityMarkView.setInvisible(currentQuality != quality)
            qualityTextView.text = quality
            setOnClickListener {
                // Tapping the current quality does nothing. The click handler rebinds no rows, so
                // marks on the other rows change only when the adapter is bound again.
                if (currentQuality != quality) {
                    currentQuality = quality
                    qualityListener?.onItemClicked(currentQuality)
                }
            }
        }
    }

    interface QualityClickListener {
        fun onItemClicked(quality: String)
    }
}
