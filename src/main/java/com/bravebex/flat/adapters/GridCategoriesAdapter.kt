/*
 * Shows categories as grid tiles. Each tile has a localized title, a blurred background loaded by
 * Picasso from bigImage, and an optional tinted icon. A tap gives listener the category and the
 * position returned by getItemPosition. The class is open so subclasses can extend it.
 */
package com.bravebex.flat.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.transformations.BlurTransformation
import com.bravebex.main.setVisible
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_grid_category.view.*

open class GridCategoriesAdapter: BaseRecyclerViewAdapter<CategoryModel>() {

    // This is read at click time, and a null value means taps are ignored.
    var listener: CategoryListener? = null

    override fun createItemViewHolder(parent: ViewGroup, type: Short): BaseViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_grid_category, parent, false)
        return BaseViewHolder(v)
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val category = items[position]
        holder.itemView.let {
            it.setOnClickListener {
                // The raw adapter position passes through getItemPosition before it reaches the
                // listener.
                listener?.onCategoryClick(category, getItemPosition(position))
            }
            it.titleView.text = it.context.getString(category.titleId)
            // The category placeholder shows until the image arrives, and BlurTransformation is
            // applied to the loaded bitmap. fit() scales the image to the background view's size.
            Picasso.with(it.context).load(category.bigImage)
                    .placeholder(R.drawable.background_category_all)
                    .transform(BlurTransformation(it.context))
                    .fit()
                    .into(it.backgroundImageView)
            // An iconId of 0 or less means there is no icon, and the view is hidden. Otherwise the
            // icon is shown tinted with the backgroundPrimary color.
            if (category.iconId > 0) {
                it.categoryImageView.setVisible(true)
                it.categoryImageView.setImageResource(category.iconId)
                it.categoryImageView.setColorFilter(it.categoryImageView.context.getColorCompat(com.bravebex.auth.R.color.backgroundPrimary))
            } else {
                it.categoryImageView.setVisible(false)
            }
        }
    }

    interface CategoryListener {
        fun onCategoryClick(category: CategoryModel, position: Int)
    }
}
