/*
 * View contract for picking interests: categories arrive with a set of categories to keep clear,
 * single items refresh by index, and a maximum category count drives both the title and the
 * restriction message.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.CategoryModel
import com.bravebex.main.BaseMvpView

interface CategoryInterestsView : BaseMvpView {

    fun setCategories(categories: List<CategoryModel>, categoriesWhichShouldStayClear: Set<CategoryModel>)
    fun notifyItemChanged(index: Int)
    fun onNextFragment()
    fun showMaxCategoriesRestriction(maxCategories: Int)
    fun setMaxCategoriesTitle(maxCategories: Int)
}
