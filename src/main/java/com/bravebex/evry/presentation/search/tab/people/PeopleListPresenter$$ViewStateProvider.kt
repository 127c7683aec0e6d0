/*
 * Returns a new PeopleListView$$State instance each time the MVP framework asks for the
 * presenter's view state.
 */
package com.bravebex.evry.presentation.search.tab.people

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `PeopleListPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `PeopleListView$$State`()
    }
}
