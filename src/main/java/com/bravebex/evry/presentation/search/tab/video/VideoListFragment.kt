/*
 * A search-results tab that lists video results and forwards every user action to
 * VideoListPresenter. The base fragment calls the override hooks. setupAdapter connects the
 * adapter's paging callback to requestMoreItems. The presenter answers through setItems for a
 * fresh list or addItems to append a page. newInstance stores the query in the arguments under
 * "query", with an empty string as the default.
 */
package com.bravebex.evry.presentation.search.tab.video

import android.support.v7.widget.RecyclerView
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.model.data.remote.data.result.VideoSearchResult
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListFragment
import io.michaelrocks.lightsaber.getInstance
import org.jetbrains.anko.bundleOf

class VideoListFragment : BaseRemoteSearchListFragment<VideoListView>(), VideoListView {
    @InjectPresenter
    lateinit var presenter: VideoListPresenter

    /**
     * The adapter is created on first use, not at construction, because the bound reference
     * presenter::openSocialBrowser reads the lateinit presenter, which would throw if it were
     * still unset.
     */
    private val adapter: VideoAdapter by lazy {
        return@lazy VideoAdapter(presenter::openSocialBrowser)
    }

    @ProvidePresenter
    fun providePresenter(): VideoListPresenter = appInjector.getInstance()

    override fun updateViewState() {
        presenter.updateViewState()
    }

    override fun onRefreshListener() {
        presenter.clearAndRequestWhenSwipe()
    }

    override fun onTryAgainListener() {
        presenter.clearAndRequest()
    }

    override fun refreshPage() {
        presenter.clearAndRequest()
    }

    override fun updateQuery(query: String) {
        presenter.query = query
    }

    override fun setupAdapter(recyclerView: RecyclerView) {
        recyclerView.layoutManager = getAdapterLayoutManager()
        recyclerView.adapter = adapter
        // The adapter calls back here for further pages, and the presenter tracks the page number.
        adapter.requestMoreListener = presenter::requestMoreItems
        adapter.enableAutoRequest()
    }

    override fun setItems(items: List<VideoSearchResult>, total: Int) {
        adapter.total = total
        adapter.items = items
    }

    override fun addItems(items: List<VideoSearchResult>, total: Int) {
        adapter.total = total
        // Builds a new list of the old items followed by the new ones and assigns it in one step.
        // For example, 20 shown items plus 10 new ones give a 30-item list.
        val resultItems = mutableListOf<VideoSearchResult>()
        resultItems.addAll(adapter.items)
        resultItems.addAll(items)
        adapter.items = resultItems.toList()
    }

    companion object {
        fun newInstance(query: String = ""): VideoListFragment {
            return VideoListFragment().apply {
                arguments = bundleOf(
                    "query" to query
                )
            }
        }
    }
}
