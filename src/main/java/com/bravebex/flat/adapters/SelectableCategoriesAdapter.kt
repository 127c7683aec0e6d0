/*
 * Shows a list of categories, each with an icon and a title, and tints the one whose name equals
 * activeCategory with the accent color while dimming the rest. Setting activeCategory rebinds only
 * the previously active row and the new one, finding each by name in categories. Clicks go to
 * listener with the holder's current position. categories has no setter hook, so a caller that
 * replaces it must notify the adapter itself.
 */
package com.bravebex.flat.adapters

import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.models.CategoryModel
import kotlinx.android.synthetic.main.layout_small_category.view.*

class SelectableCategoriesAdapter : RecyclerView.Adapter<SelectableCategoriesAdapter.CategoryViewHolder>() {

    var listener: SelectableCategoriesAdapter.CategoryListener? = null
    var categories: List<CategoryModel> = listOf()
    // Assigning the same name does nothing. Switching from "news" to "sport" calls
    // notifyItemChanged for the row of each, so both rows rebind with their new colors.
    var activeCategory: String = String()
        set(value) {
            if (field != value) {
                val prev = field
                field = value
                notifyCategoryChanged(prev)
                notifyCategoryChanged(value)
            }
        }

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_small_category, parent, false)
        return CategoryViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]

        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time rather than captured at bind time, so it
            // reflects any moves since binding.
            listener?.onCategoryClick(category, holder.adapterPosition)
        }
        holder.itemView.categoryIconView.setImageResource(category.iconId)
        holder.itemView.categoryTitleView.text = holder.itemView.context.getString(category.titleId)

        // Both branches set the icon filter and the text color, so a recycled holder never keeps
        // the previous row's colors.
        if (category.name == activeCategory) {
            holder.itemView.categoryIconView.setColorFilter(holder.itemView.context.getColorCompat(com.bravebex.auth.R.color.colorAccent))
            holder.itemView.categoryTitleView.setTextColor(holder.itemView.context.getColorCompat(com.bravebex.auth.R.color.colorAccent))
        } else {
            holder.itemView.categoryIconView.setColorFilter(holder.itemView.context.getColorCompat(com.bravebex.auth.R.color.colorCategoryUnselected), PorterDuff.Mode.DST_IN)
            holder.itemView.categoryTitleView.setTextColor(holder.itemView.context.getColorCompat(com.bravebex.auth.R.color.colorCategoryUnselected))
        }
    }

    class CategoryViewHolder(view: View, val type: Int) : RecyclerView.ViewHolder(view)

    interface CategoryListener {
        fun onCategoryClick(category: CategoryModel, index: Int)
    }

    private fun notifyCategoryChanged(categoryName: String) {
        // The index is -1 when no category has that name, for example the initial empty
        // activeCategory, and the guard then skips the notify. Any index found is below the size.
        val activePosition = categories.indexOfFirst { it.name == categoryName }
        val categoriesSize = categories.size

        if (activePosition >= 0 && categoriesSize > activePosition) {
            notifyItemChanged(activePosition)
        }
    }
}
