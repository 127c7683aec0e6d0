/*
 * Extends the grid category binding by showing checkedView on each row whose item is in
 * selectedItems. Assigning a new set does not notify the adapter, so callers must refresh the rows
 * themselves.
 */
package com.bravebex.flat.adapters

import android.widget.ImageView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.flat.models.CategoryModel
import com.bravebex.main.setVisible

class SelectedGridCategoryAdapter: GridCategoriesAdapter() {

    var selectedItems = setOf<CategoryModel>()

    override fun bindItem(viewHolder: BaseRecyclerViewAdapter.BaseViewHolder, index: Int) {
        super.bindItem(viewHolder, index)
        viewHolder.itemView.findViewById<ImageView>(R.id.checkedView).setVisible(selectedItems.contains(items[index]))
    }
}
