/*
 * Handles the all-categories dialog. A category click posts a CategoryChangedEvent with handlerTag
 * and the category name, then dismisses the dialog; the close button only dismisses it.
 */
package com.bravebex.flat.presenters

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import com.bravebex.flat.events.CategoryChangedEvent
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.views.AllCategoriesView
import com.bravebex.infrastructure.events.IEventBus

import javax.inject.Inject

@InjectViewState
class AllCategoriesPresenter @Inject constructor(private val eventBus: IEventBus) : MvpPresenter<AllCategoriesView>() {

    /**
     * Copied into every CategoryChangedEvent, and 0 unless the caller sets it.
     */
    var handlerTag = 0

    fun onCategoryClick(category: CategoryModel) {
        eventBus.post(CategoryChangedEvent(handlerTag, category.name))
        viewState.dismiss()
    }

    fun onCloseButtonClick() {
        viewState.dismiss()
    }
}
