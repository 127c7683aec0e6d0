/*
 * Supplies the view state for AllCategoriesPresenter: each getViewState call returns a new
 * AllCategoriesView$$State instance.
 */
package com.bravebex.flat.presenters

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState
import com.bravebex.flat.views.`AllCategoriesView$$State`

internal open class `AllCategoriesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `AllCategoriesView$$State`()
    }
}
