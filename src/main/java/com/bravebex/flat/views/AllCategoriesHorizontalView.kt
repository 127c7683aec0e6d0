/*
 * View contract for a horizontal category strip: the presenter supplies the categories, reports
 * whether all categories or one category was chosen, and scrolls or snaps to an index.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.CategoryModel
import com.bravebex.main.BaseMvpView

interface AllCategoriesHorizontalView : BaseMvpView {
    fun setCategories(categories: List<CategoryModel>)
    fun allCategoriesResponse()
    fun chosenCategoryResponse(category: CategoryModel)
    fun smoothSnapToIndex(position: Int)
    fun scrollToIndex(position: Int, smooth: Boolean)
}
