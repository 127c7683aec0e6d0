/*
 * Loads video results page by page for the current query through GoogleSearchInteractor and pushes
 * them to the view state. Paging state, subscription handling and errors come from
 * BaseRemoteSearchListPresenter. This class supplies only the request and how each page reaches
 * the view.
 */
package com.bravebex.evry.presentation.search.tab.video

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.data.remote.data.result.VideoSearchResult
import com.bravebex.evry.model.interactors.GoogleSearchInteractor
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListPresenter
import javax.inject.Inject
import ru.terrakok.cicerone.Router

@InjectViewState
class VideoListPresenter @Inject constructor(
    errorHandler: ErrorHandler,
    router: Router,
    private val googleSearchInteractor: GoogleSearchInteractor
) : BaseRemoteSearchListPresenter<VideoListView>(errorHandler, router) {

    override fun requestPage() {
        val request = googleSearchInteractor.queryVideos(query, page, PER_PAGE)
        compositeSubscribePaging(request, { it: List<VideoSearchResult> ->
            if (page != 0) {
                viewState.addItems(it, LIMIT_DEFAULT);
            } else {
                viewState.setItems(it, LIMIT_DEFAULT)
            }
        })
    }

    override fun clearList() {
        // An empty list with total 0 resets the adapter to nothing shown.
        viewState.setItems(emptyList(), 0)
    }
}
