/*
 * Feeds every category, in the iteration order of the CATEGORIES map, to a horizontal category
 * strip. Name lookups and snap positions are turned into view calls, and the list is handed to
 * each view as it is added.
 */
package com.bravebex.flat.presenters

import android.content.Context

import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.views.AllCategoriesHorizontalView
import com.bravebex.main.BaseMvpLayoutPresenter

class AllCategoriesHorizontalPresenter : BaseMvpLayoutPresenter<AllCategoriesHorizontalView>() {

    var categories: List<CategoryModel> = CategoryModel.CATEGORIES.values.toList()

    override fun addView(context: Context, v: AllCategoriesHorizontalView) {
        super.addView(context, v)
        v.setCategories(categories)
    }

    fun onScrollToCategory(category: String, enableSmoothSnapping: Boolean) {
        // indexOfFirst yields -1 when no category has this name, and that -1 is passed on as is.
        view?.scrollToIndex(categories.indexOfFirst { it.name == category }, enableSmoothSnapping)
    }

    fun onCategoryClick(category: String) {
        view?.smoothSnapToIndex(categories.indexOfFirst { it.name == category })
    }

    fun onAllCategoriesClick() {
        view?.allCategoriesResponse()
    }

    fun onCategorySnap(index: Int) {
        view?.chosenCategoryResponse(categories[index])
    }
}
