/*
 * Supplies the people-specific parts of the remote search list presenter. These are the user
 * search request for the base class's query and page, navigation to a profile, and clearing the
 * list. Results go to the view as replace-or-append calls.
 */
package com.bravebex.evry.presentation.search.tab.people

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListPresenter
import com.bravebex.flat.fragments.ProfileFragment
import ru.terrakok.cicerone.Router
import javax.inject.Inject

@InjectViewState
class PeopleListPresenter @Inject constructor(
        errorHandler: ErrorHandler,
        private val router: Router,
        private val userInteractor: UserInteractor
) : BaseRemoteSearchListPresenter<PeopleListView>(errorHandler, router) {

    /**
     * Fetches PER_PAGE users per page for the current query. Page 0 replaces the list and any
     * later page is appended.
     */
    override fun requestPage() {
        // The base paging helper subscribes to the search and passes the returned user list to
        // onNext.
        compositeSubscribePaging(
                single = userInteractor.searchUsers(query, page, PER_PAGE),
                onNext = {
                    if (page != 0) {
                        // The total is always LIMIT_DEFAULT, whatever number of users the page
                        // returned.
                        viewState.addItems(it, LIMIT_DEFAULT)
                    } else {
                        viewState.setItems(it, LIMIT_DEFAULT)
                    }
                }
        )
    }

    fun onOpenProfile(profileId: String) {
        // Opens the "PROFILE" screen with arguments built from the clicked user's id.
        router.navigateTo("PROFILE", ProfileFragment.createArguments(profileId))
    }

    override fun clearList() {
        // An empty list with total 0 resets the adapter's items and count together.
        viewState.setItems(listOf(), 0)
    }
}
