/*
 * Renders SelectionModel items as a row of titles joined by arrow images, highlighting entries
 * that share currentSelection's state and sending title taps to clickListener.
 */
package com.bravebex.flat.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.flat.models.SelectionModel
import com.bravebex.main.setVisible
import kotlinx.android.synthetic.main.layout_selection.view.*

class SelectionsAdapter :
    BaseRecyclerViewAdapter<SelectionModel>() {

    var clickListener: ((SelectionModel) -> Unit)? = null
    var currentSelection: SelectionModel? = null

    override fun createItemViewHolder(parent: ViewGroup, itemType: Short): BaseViewHolder =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_selection, parent, false))

    override fun bindItem(viewHolder: BaseViewHolder, index: Int) {
        val selection = items[index]
        viewHolder.itemView.apply {
            textView.text = selection.title
            // A title gets full opacity when its state equals the current selection's. With no
            // current selection, each state is compared with null.
            textView.textView.alpha = if (selection.state == currentSelection?.state) 1f else 0.6f
            textView.setOnClickListener {
                clickListener?.invoke(selection)
            }

            // indexOf gives -1 when currentSelection is null or not in items, so no arrow gets
            // 0.6. With 4 items and the selection at index 2, arrows 0 and 1 get 0.6, arrow 2 gets
            // 0.3, and the last is hidden.
            val selectedPosition = items.indexOf(currentSelection)
            nextImageView.alpha = when {
                index < selectedPosition -> 0.6f
                index >= items.size - 1 -> 0f
                else -> 0.3f
            }
            nextImageView.setVisible(index < items.size - 1)
        }
    }
}
