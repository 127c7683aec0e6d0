/*
 * A categories header row that passes its callbacks to the categoriesLayout view and keeps the
 * last chosen category across rebinds. When a category is picked, its name is stored in
 * chosenCategory, so the next bind scrolls back to it. enableSmoothSnapping is a one-shot flag
 * that bind consumes.
 */
package com.bravebex.flat.components.headers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.base.adapters.base.IRecyclerViewItem
import com.bravebex.evry.R
import com.bravebex.flat.models.CategoryModel
import kotlinx.android.synthetic.main.layout_header_categories.view.*

class CategoriesHeader : IRecyclerViewItem {

    var enableSmoothSnapping: Boolean = false
    // Holds the category name; null means nothing is chosen yet and bind skips scrolling.
    var chosenCategory: String? = null
    var allCategoriesListener: (() -> Unit)? = null
    var chosenCategoryListener: ((CategoryModel) -> Unit)? = null
    var touchCategoriesListener: (() -> Unit)? = null

    override val viewType: Short
        get() = TYPE

    override fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_header_categories, parent, false)
        return BaseRecyclerViewAdapter.BaseViewHolder(view)
    }

    override fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder) {
        with(holder.itemView) {
            with(categoriesLayout) {
                this.allCategoriesListener = this@CategoriesHeader.allCategoriesListener
                this.touchCategoriesListener = this@CategoriesHeader.touchCategoriesListener
                // The wrapper records the name before calling the outer listener, so a recycled or
                // rebound header restores the same category even if no outer listener is set.
                this.chosenCategoryListener = {
                    chosenCategory = it.name
                    this@CategoriesHeader.chosenCategoryListener?.invoke(it)
                }
                // A local copy is needed for the null smart cast, because chosenCategory is a
                // mutable property.
                val chosenCat = chosenCategory
                if (chosenCat != null) {
                    // Smooth snapping applies to the next scroll only
                    this.scrollToCategory(chosenCat, enableSmoothSnapping)
                    // For example, a caller sets the flag to true, and the next bind passes true
                    // and resets it. A later bind then passes false. If chosenCategory is null,
                    // the flag stays true until a bind that has a category.
                    enableSmoothSnapping = false
                }
            }
        }
    }

    companion object {
        private val TYPE: Short = IRecyclerViewItem.getNextType()

        fun getType(): Short {
            return TYPE
        }
    }
}
