/*
 * Shows image search results in a three-column grid and passes swipe, retry, refresh and query
 * changes on to a presenter. The presenter comes from appInjector through the provide method. The
 * adapter is built lazily from that presenter, so the adapter must not be touched before the
 * presenter is injected. setItems replaces the whole list, while addItems joins the adapter's
 * current items with a new page. In both cases total is set before items, and the new list goes
 * through the adapter's diffing items setter.
 */
package com.bravebex.evry.presentation.search.tab.images

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.model.data.remote.data.result.ImageSearchResult
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListFragment
import io.michaelrocks.lightsaber.getInstance
import org.jetbrains.anko.bundleOf

class ImagesListFragment : BaseRemoteSearchListFragment<ImagesListView>(), ImagesListView {
    companion object {
        const val COLUMNS_COUNT = 3
        /**
         * The query is stored in the arguments under the key "query" and defaults to an empty
         * string.
         */
        fun newInstance(query: String = "") = ImagesListFragment().apply {
            arguments = bundleOf("query" to query)
        }
    }

    @InjectPresenter
    lateinit var presenter: ImagesListPresenter

    @ProvidePresenter
    fun providePresenter(): ImagesListPresenter = appInjector.getInstance(ImagesListPresenter::class)

    /**
     * Lazy creation delays reading presenter until first use, because the lateinit field is not
     * yet set when the fragment is constructed.
     */
    private val adapter by lazy {
        ImageAdapter(presenter::openSocialBrowser)
    }

    override fun getAdapterLayoutManager(): GridLayoutManager =
            GridLayoutManager(context, COLUMNS_COUNT)

    /**
     * A swipe goes to its own presenter call, while retry and page refresh both use
     * clearAndRequest.
     */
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

    override fun updateViewState() {
        presenter.updateViewState()
    }

    override fun setupAdapter(recyclerView: RecyclerView) {
        recyclerView.layoutManager = getAdapterLayoutManager()
        recyclerView.adapter = adapter
        adapter.apply {
            // The adapter calls requestMoreItems on the presenter when it wants another page, and
            // enableAutoRequest switches that on.
            requestMoreListener = presenter::requestMoreItems
            enableAutoRequest()
        }
    }

    override fun setItems(items: List<ImageSearchResult>, total: Int) {
        adapter.apply {
            this.total = total
            this.items = items
        }
    }

    override fun addItems(items: List<ImageSearchResult>, total: Int) {
        adapter.apply {
            this.total = total
            // A new combined list is built so the setter can diff it against the old one; for
            // example, 9 shown items plus a page of 9 gives a list of 18.
            this.items = ArrayList<ImageSearchResult>().apply {
                addAll(adapter.items)
                addAll(items)
            }.toList()
        }
    }
}
