package com.bravebex.evry.presentation.search.tab.images

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.interactors.GoogleSearchInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListPresenter
import ru.terrakok.cicerone.Router
import javax.inject.Inject

@InjectViewState
class ImagesListPresenter @Inject constructor(
        errorHandler: ErrorHandler,
        router: Router,
        private val googleSearchInteractor: GoogleSearchInteractor
) : BaseRemoteSearchListPresenter<ImagesListView>(
        errorHandler,
        router
) {
    /**
     * Page 0 replaces the list and any later page is appended. Pages hold PER_PAGE results, and
     * the total is always LIMIT_DEFAULT, not taken from the response.
     */
    override fun requestPage() {
        compositeSubscribePaging(
                googleSearchInteractor.queryImages(query, page, PER_PAGE),
        {
            if (page != 0) {
                viewState.addItems(it, LIMIT_DEFAULT)
            } else {
                viewState.setItems(it, LIMIT_DEFAULT)
            }
        })
    }

    override fun clearList() {
        viewState.setItems(emptyList(), 0)
    }
}
