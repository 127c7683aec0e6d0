/*
 * Pages top sources into a growing list for the view and adds a picked source as a single-source
 * deck. Both loaders go through requestTopSources, which sets loading, appends each page to items
 * and sends the whole list to the view. The next page is requested only once the previous one has
 * succeeded, because offset must equal loadedOffset.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.interactors.SourceInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.networking.services.models.sources.SourceModel
import javax.inject.Inject

@InjectViewState
class QuickAddDeckPresenter @Inject constructor(
        private val myDecksInteractor: MyDecksInteractor,
        private val sourceInteractor: SourceInteractor,
        errorHandler: ErrorHandler
) : BaseMoxyPresenter<QuickAddDeckMvpView>(errorHandler) {

    private var offset: Int = 0
    private var loadedOffset: Int = 0
    private var loading: Boolean = false
    /**
     * Read by pageSize on every call, so changing it changes later page sizes.
     */
    var columnsCount: Int = 4
    private var items: ArrayList<SourceModel> = ArrayList()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        myDecksInteractor.subscribe()
        if (offset == 0) {
            loadTopSources()
        }
    }

    override fun onDestroy() {
        loading = false
        super.onDestroy()
    }

    fun loadMoreTopSources() {
        if (!loading && offset == loadedOffset) {
            // pageSize is read before offset changes. With 4 columns, the first request takes 11
            // items from 0, offset becomes 11, and the next request takes 24. With no items
            // loaded, the same offset is retried.
            if (items.isNotEmpty()) offset += pageSize
            requestTopSources()
        }
    }

    fun loadTopSources() {

        if (!loading) {
            offset = 0
            loadedOffset = 0
            items.clear()
            requestTopSources()
        }
    }

    fun selectSource(source: SourceModel) {
        myDecksInteractor.addSingleSourceDeck(source)
    }

    private fun requestTopSources() {
        loading = true
        sourceInteractor
                        .loadSources(offset, pageSize)
                        .doOnSubscribe { viewState.showProgress() }
                        .doAfterTerminate {
                            loading = false
                            viewState.hideProgress()
                        }
                        .doOnError {
                            // Rolling back reopens the loadMoreTopSources guard so the failed page
                            // can be requested again.
                            offset = loadedOffset
                        }
                        .doOnDispose {
                            // doAfterTerminate does not run on disposal, so the flag is cleared
                            // here too.
                            loading = false
                        }.compositeSubscribe(
                {
                    items.addAll(it.items)
                    viewState.showSources(items, it.total)
                    // Marking the page loaded lets loadMoreTopSources advance.
                    loadedOffset = offset
                },
                object : OnErrorConsumer() {
                    override fun onNoConnectionError() {
                        viewState.showNoConnectionError()
                    }
                }
        )
    }

    // The first page fills three rows minus one cell, later pages six full rows
    private val pageSize: Int
        get() = if (offset != 0)
            columnsCount * 6
        else
            columnsCount * 3 - 1

    companion object
}
