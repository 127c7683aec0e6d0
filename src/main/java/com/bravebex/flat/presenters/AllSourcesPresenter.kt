/*
 * Presents a paged list of sources for a chosen category and keeps each row's selected flag in
 * step with the user's source selection. SourceListsInteractor supplies the pages. onStart
 * subscribes and loads page 1 when the list is empty, requestMoreItems fetches the following page,
 * and each delivered page is appended and shown with the server's total. currentPage and
 * lastLoadedPage stay equal while idle, which allows one outstanding request at most. The list,
 * both counters, total and category are written to and read back from the saved Bundle.
 * onCategoryChosen discards everything and reloads from page 1.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.flat.events.CategoryChangedEvent
import com.bravebex.flat.interactors.SourceListsInteractor
import com.bravebex.flat.interactors.data.ErrorResponse
import com.bravebex.flat.interactors.data.Response
import com.bravebex.flat.interactors.data.SuccessPagedListResponse
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.views.AllSourcesView
import com.bravebex.networking.services.models.sources.SourceModel
import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import javax.inject.Inject

class AllSourcesPresenter @Inject constructor(private val interactor: SourceListsInteractor) :
    SelectableSourcesContentPresenter<AllSourcesView>() {
    /**
     * currentPage differs from lastLoadedPage only while a page is being fetched, and that
     * difference is what blocks a second request.
     */
    private var currentPage = 1
    private var lastLoadedPage = 0
    private var pageSize = 20
    /**
     * Holds -1 until the first page reports its total, and clearAndRequest sets it back to -1.
     */
    private var total = -1
    private var sources: ArrayList<SelectableSourceModel> = ArrayList()
    var category = ""

    init {
        interactor.cacheResponseDelay = 400L
    }

    override fun onStart() {
        super.onStart()
        // The page number is recorded only after the items are appended, so paging reopens with
        // the new rows in place; on error currentPage is rolled back to allow a retry.
        interactor.subscribe { response: Response<SourceModel> ->
            if (response is SuccessPagedListResponse) {
                appendSources(response.items, response.total)
                lastLoadedPage = response.page
            } else if (response is ErrorResponse) {
                view?.showError()
                currentPage = lastLoadedPage
            }
        }

        view?.scrollToCategory(category, smoothScroll = false)

        // With no sources held, paging restarts at page 1; otherwise the existing rows are
        // re-marked against the current selection and redisplayed.
        if (sources.isEmpty()) {
            currentPage = 1
            lastLoadedPage = 0
            requestCurrentPage()
        } else {
            refreshSources()
        }
    }

    override fun onStop() {
        // Any reply arriving after unsubscribe is lost, so the counters are made equal again here
        // to keep requestMoreItems usable.
        currentPage = lastLoadedPage
        interactor.unsubscribe()
        super.onStop()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        sources = savedInstanceState.getParcelableArrayList("all_sources")
        currentPage = savedInstanceState.getInt("currentPage", 1)
        lastLoadedPage = savedInstanceState.getInt("lastLoadedPage", 0)
        total = savedInstanceState.getInt("total", -1)
        category = savedInstanceState.getString("category", "")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("all_sources", sources)
        // "currentPage" is saved from lastLoadedPage so that a restored presenter starts idle
        // instead of waiting for a page that will never come.
        outState.putInt("currentPage", lastLoadedPage)
        outState.putInt("lastLoadedPage", lastLoadedPage)
        outState.putInt("total", total)
        outState.putString("category", category)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Announces the final category with enableSmoothSnapping = false.
        postSticky(CategoryChangedEvent(handlerTag, category, enableSmoothSnapping = false))
        interactor.dispose()
        super.onDestroy()
    }

    override fun updateSources() {
        updateSelection()
    }

    fun clearAndRequest() {
        currentPage = 1
        lastLoadedPage = 0
        pageSize = 20
        total = -1
        sources = ArrayList()
        requestCurrentPage()
    }

    /**
     * For example, if page 4 is loaded the first call asks for page 5, and further calls are
     * ignored until page 5 is delivered or fails.
     */
    fun requestMoreItems() {
        if (currentPage == lastLoadedPage) {
            currentPage = lastLoadedPage + 1
            requestCurrentPage()
        }
    }

    fun onSourceClick(source: SelectableSourceModel) {
        if (!source.selected) {
            // addSource returning false triggers the limit error. Either way updateSelection then
            // redraws only the rows whose flag changed.
            if (!addSource(source.sourceInfo)) {
                view?.showLimitError()
            }
        } else {
            removeSource(source.sourceInfo)
        }
        updateSelection()
    }

    fun onCategoryChosen(category: String) {
        // A repeated choice of the same category still reloads when the list is empty. The view is
        // cleared with total 0 before the first page arrives.
        if (this.category != category || sources.isEmpty()) {
            this.category = category
            clearAndRequest()
            view?.setSources(sources, 0)
            view?.showProgress()
        }
    }

    fun onCategoriesTouch() {
        interactor.invalidate()
    }

    fun onSearchClick() {
        view?.showSearchFragment()
    }

    fun onEventMainThread(event: CategoryChangedEvent) {
        // Events meant for another host are ignored; the scroll here is animated.
        if (event.fragmentTag == hostTag) {
            onCategoryChosen(event.categoryName)
            view?.scrollToCategory(category, smoothScroll = true)
        }
    }

    private fun requestCurrentPage() {
        view?.showProgress()
        interactor.invalidate()
        interactor.requestByCategory(category, currentPage, pageSize)
    }

    /**
     * Compares each row's old flag with hasSource and calls updateSource only for rows that
     * changed.
     */
    private fun updateSelection() {
        for (i in sources.indices) {
            val sourceModel = sources[i]
            val selected = sourceModel.selected
            sourceModel.selected = hasSource(sourceModel.sourceInfo)
            if (selected != sourceModel.selected) {
                view?.updateSource(i)
            }
        }
    }

    private fun appendSources(list: List<SourceModel>, total: Int) {
        // total is updated first so refreshSources hands the view the new count.
        this.total = total
        synchronized(sources) {
            for (source in list) {
                sources.add(SelectableSourceModel(source))
            }
        }
        refreshSources()
    }

    private fun refreshSources() {
        synchronized(sources) {
            for (item in sources) {
                item.selected = hasSource(item.sourceInfo)
            }
            view?.setSources(sources, total)
        }
    }

    class ConstructorProvider(injector: Injector) : AbstractInjectingProvider(injector) {
        override fun getWithInjector(injector: Injector): AllSourcesPresenter {
            // Constructs the presenter with the interactor taken from the injector, then injects
            // its members.
            val mvpPresenter = AllSourcesPresenter(injector.getInstance(KeyRegistry.key136) as SourceListsInteractor)

            injector.injectMembers(mvpPresenter)

            return mvpPresenter
        }
    }

    companion object {

        private val TAG = "AllSourcesPresenter"
    }
}
