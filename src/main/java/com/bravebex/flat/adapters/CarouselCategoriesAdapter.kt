/*
 * Shows a horizontal carousel of categories with an empty spacer item at each end. The list size
 * is the category count plus two, and each position maps to the category one index lower. The
 * owner sets categories, paddingWidth and itemSize before binding, since spacer width and tile
 * size are read from these fields when views are created or bound. Clicks on a category tile go to
 * the listener with the tile's category and its index in categories.
 */
package com.bravebex.flat.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bravebex.evry.R
import com.bravebex.flat.models.CategoryModel
import com.squareup.picasso.Picasso

class CarouselCategoriesAdapter : RecyclerView.Adapter<CarouselCategoriesAdapter.CategoryViewHolder>() {

    var categories: List<CategoryModel> = emptyList()
    var listener: CategoryListener? = null
    /**
     * Width applied to the two spacer views when they are created.
     */
    var paddingWidth = 0
    /**
     * Width and height in pixels of each category image frame.
     */
    var itemSize = 0

    /**
     * The two extra positions are the leading and trailing spacers, so three categories give five
     * items.
     */
    override fun getItemCount() = categories.size + 2

    /**
     * With three categories, positions 0 and 4 are spacers and positions 1 to 3 are tiles.
     */
    override fun getItemViewType(position: Int) = if (position == 0 || position == categories.size + 1) {
        TYPE_EMPTY
    } else {
        TYPE_CATEGORY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return if (viewType != TYPE_CATEGORY) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_empty_recycler_view_item, parent, false)
            // Spacer width is set only here, so a holder created earlier keeps its old width if
            // paddingWidth changes later.
            view.layoutParams.width = paddingWidth
            CategoryViewHolder(view, viewType)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_category, parent, false)
            CategoryViewHolder(view, viewType)
        }
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        if (holder.type == TYPE_CATEGORY) {
            // Shifting by one skips the leading spacer, so position 2 binds categories[1].
            val category = categories[position - 1]
            // The index comes from adapterPosition at click time, not from the bound position, so
            // it stays correct after items move.
            holder.itemView.setOnClickListener { listener?.onCategoryClick(category, holder.adapterPosition - 1) }

            val layout = holder.itemView.findViewById<FrameLayout>(R.id.imageLayout)
            layout.layoutParams.width = itemSize
            layout.layoutParams.height = itemSize

            val title = holder.itemView.findViewById<TextView>(R.id.titleView)
            title.text = holder.itemView.context.getString(category.titleId)

            Picasso.with(holder.itemView.context)
                    .load(category.bigImage)
                    .placeholder(R.drawable.background_category_all)
                    .fit()
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageView))
        }
    }

    class CategoryViewHolder(itemView: View, val type: Int) : RecyclerView.ViewHolder(itemView)

    companion object {
        private val TYPE_EMPTY = 0
        private val TYPE_CATEGORY = 1
    }

    interface CategoryListener {
        fun onCategoryClick(category: CategoryModel, index: Int)
    }
}
