/*
 * Gives each added view the full category list, taken from the values of CategoryModel.CATEGORIES
 * when the presenter is created.
 */
package com.bravebex.flat.presenters

import android.content.Context

import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.views.AllCategoriesLayoutView
import com.bravebex.main.BaseMvpLayoutPresenter

class AllCategoriesLayoutPresenter : BaseMvpLayoutPresenter<AllCategoriesLayoutView>() {

    var categories: List<CategoryModel> = CategoryModel.CATEGORIES.values.toList()

    override fun addView(context: Context, v: AllCategoriesLayoutView) {
        super.addView(context, v)
        v.setCategories(categories)
    }
}
