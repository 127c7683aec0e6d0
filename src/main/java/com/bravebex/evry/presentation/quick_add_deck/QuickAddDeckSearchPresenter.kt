/*
 * Drives the quick-add deck search screen: typed queries and page-by-page loading feed source
 * results into one accumulated list shown through the view state. Each new query bumps
 * queryVersion and resets paging; loadMoreSources advances currentPage only after the previous
 * page has set loadedPage. Results reach onSourcesLoaded via successConsumer, and failures go to
 * errorConsumer. Selecting a result passes it to MyDecksInteractor as a single-source deck.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.remote.data.PagedData
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import com.bravebex.evry.model.interactors.SourceDomainInteractor
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.networking.services.models.sources.SourceModel
import io.reactivex.Observable
import javax.inject.Inject

@InjectViewState
class QuickAddDeckSearchPresenter @Inject constructor(
        private val myDecksInteractor: MyDecksInteractor,
        private val sourceDomainInteractor: SourceDomainInteractor,
        private val schedulers: SchedulersProvider,
        errorHandler: ErrorHandler) : BaseMoxyPresenter<QuickAddDeckSearchMvpView>(errorHandler) {
    /**
     * When set before the first view attaches, the first page for the current (initially empty)
     * query is requested immediately.
     */
    var showFirstPage: Boolean = false
    private var totalCount: Int = 0
    private var currentPage: Int = 1
    private var loadedPage = 1
    private var query = ""
    private var queryVersion = 0
    private var searchResults: ArrayList<SourceDomainData> = arrayListOf()
    protected val successConsumer: (List<SourceDomainData>) -> Unit = {this.onSourcesLoaded(it)}
    protected val errorConsumer: OnErrorConsumer = object : OnErrorConsumer() {
        override fun onError(error: Throwable) {
            super.onError(error)
            // Roll back to the last page that loaded successfully
            currentPage = loadedPage
            viewState.hideProgress()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        myDecksInteractor.subscribe()
        if (showFirstPage) {
            requestCurrentPage()
        }
    }

    fun searchByQuery(queryObservable: Observable<String>) {
        // switchMap disposes the previous query's search when a new query arrives; updateQuery
        // runs first, so currentPage is 1 for each fresh search.
        val observable = queryObservable.doOnNext{ query ->
                    updateQuery(query)
                }.switchMap {
                    // An inner failure is reported, then swallowed as an empty stream, which keeps
                    // the outer query subscription alive for later input.
                    queryToSources(it)
                            .doOnError { error -> errorConsumer.onError(error) }
                            .onErrorResumeNext(Observable.empty<List<SourceDomainData>>())
                }
        observable.compositeSubscribe(successConsumer, errorConsumer)
    }

    fun loadMoreSources() {
        // Equality means the last requested page has loaded; with both at 2, page 3 is requested
        // and repeat calls wait until it loads or fails.
        if (currentPage == loadedPage) {
            currentPage++
            requestCurrentPage()
        }
    }

    fun selectSource(source: SourceModel) {
        myDecksInteractor.addSingleSourceDeck(source)
    }

    private fun updateQuery(s: String) {
        query = s
        queryVersion++
        resetPaging()
    }

    private fun queryToSources(query: String): Observable<List<SourceDomainData>> {
        return if (query.isNotBlank()) {
            searchSources(currentPage, query)
        } else {
            // A blank query yields an empty list, which after resetPaging makes onSourcesLoaded
            // show the empty state.
            Observable.just(listOf<SourceDomainData>()).withDefaults(schedulers)
        }
    }

    private fun onSourcesLoaded(sources: List<SourceDomainData>) {
        searchResults.addAll(sources)
        if (searchResults.isNotEmpty()) {
            viewState.showSources(searchResults, totalCount)
        } else {
            viewState.showEmpty()
        }
        loadedPage = currentPage
        viewState.hideProgress()
    }

    private fun requestCurrentPage() {
        // The version captured here is compared with the live one when the page arrives,
        // discarding results from a superseded query.
        val requestVersion = queryVersion
        val observable = searchSources(currentPage, query)
                .filter { requestVersion == queryVersion }
                .doOnSubscribe {viewState.showProgress()}
        observable.compositeSubscribe(successConsumer, errorConsumer)
    }

    private fun searchSources(page: Int, query: String): Observable<List<SourceDomainData>> {
        return sourceDomainInteractor.searchByQuery(page, query).toObservable().map { toSources(it) }
    }

    private fun toSources(pagedData: PagedData<SourceDomainData>): List<SourceDomainData> {
        // Recorded as a side effect of mapping, so totalCount is current before onSourcesLoaded
        // reads it.
        totalCount = pagedData.total
        return pagedData.items
    }

    private fun resetPaging() {
        currentPage = 1
        loadedPage = 1
        totalCount = 0
        searchResults.clear()
    }
}
