/*
 * Loads one category's sources page by page and sends the growing list to the view.
 * onFirstViewAttach starts the deck subscription and the first request. loadMoreSources advances
 * page only when loadedPage has caught up with it. loadSources shows progress and fetches the
 * page; on success the items are appended and the page is marked loaded. The map step stores the
 * server total in totalCount before onSourcesLoaded reads it. On failure page is rolled back to
 * loadedPage, so the same page is requested again.
 */
package com.bravebex.evry.presentation.sources

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.interactors.SourceInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.networking.services.models.sources.SourceModel
import io.reactivex.Observable

@InjectViewState
class SourcesPresenter(
    private val categoryId: String,
    private val sourceInteractor: SourceInteractor,
    private val myDecksInteractor: MyDecksInteractor,
    errorHandler: ErrorHandler
) : BaseMoxyPresenter<SourcesMvpView>(errorHandler) {
    private var page = 1
    private var totalCount = 0
    /**
     * Accumulates the items of every loaded page in order, and this same list object is passed to
     * showSources.
     */
    private var results: ArrayList<SourceModel> = ArrayList()
    private var loadedPage = 0

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        myDecksInteractor.subscribe()

        loadSources()
    }

    fun loadMoreSources() {
        // only request the next page once the current one has finished loading
        if (page == loadedPage) {
            // Example: after page 1 loads, page and loadedPage are both 1, so this moves page to
            // 2, and further calls do nothing until page 2 succeeds.
            page += 1
            loadSources()
        }
    }

    fun loadSources() {
        loadSourcesObservable(page, categoryId)
                .doOnSubscribe{ viewState.showProgress() }.compositeSubscribe(
            ::onSourcesLoaded,
            onError = object : OnErrorConsumer() {
                override fun onError(error: Throwable) {
                    super.onError(error)
                    page = loadedPage
                    viewState.hideProgress()
                }
            }
        )
    }

    private fun onSourcesLoaded(list: List<SourceModel>) {
        results.addAll(list)
        viewState.showSources(results, totalCount)

        loadedPage = page
        viewState.hideProgress()
    }

    private fun loadSourcesObservable(
        page: Int,
        categoryId: String
    ): Observable<List<SourceModel>> {
        return sourceInteractor.loadSourcesByCategoryId(page, categoryId)
            .toObservable()
            .map {
                totalCount = it.total
                it.items
            }
    }

    fun selectSource(source: SourceModel) {
        myDecksInteractor.addSingleSourceDeck(source)
    }

}
