/*
 * View contract whose only call receives the list of categories to lay out.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.CategoryModel
import com.bravebex.main.BaseMvpView

interface AllCategoriesLayoutView : BaseMvpView {
    fun setCategories(categories: List<CategoryModel>)
}
