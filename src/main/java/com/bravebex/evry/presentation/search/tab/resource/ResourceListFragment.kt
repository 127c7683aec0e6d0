/*
 * Fragment that shows remote resource search results and routes user actions to
 * ResourceListPresenter. Moxy obtains the presenter through providePresenter. onCreate copies the
 * fragment arguments set by newInstance into it. The base class's callbacks are forwarded to
 * presenter calls. Results come back through setItems and addItems, which fill a SearchAdapter
 * created lazily on first use.
 */
package com.bravebex.evry.presentation.search.tab.resource

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.presentation.search.SearchAdapter
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListFragment
import com.bravebex.flat.components.SearchItemWrapper
import io.michaelrocks.lightsaber.getInstance
import org.jetbrains.anko.bundleOf

class ResourceListFragment : BaseRemoteSearchListFragment<ResourceListView>(), ResourceListView {

    @InjectPresenter
    lateinit var presenter: ResourceListPresenter

    private val adapterLazy = lazy { createAdapter() }

    /**
     * The listeners read presenter when they are invoked, not when the adapter is built.
     */
    private fun createAdapter(): SearchAdapter {
        val adapter = SearchAdapter()
        adapter.enableAutoRequest()
        adapter.onItemClickListener = { presenter.onItemClick(it) }
        adapter.requestMoreListener = { presenter.requestMoreItems() }
        adapter.onOpenLinkListener = { presenter.openSocialBrowser(it) }
        return adapter
    }

    @ProvidePresenter
    fun providePresenter(): ResourceListPresenter = appInjector.getInstance(ResourceListPresenter::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing query becomes "". A missing type reads as 0 through Bundle.getInt. With no
        // arguments at all, the presenter keeps its own values.
        arguments?.let {
            presenter.type = it.getInt("type")
            presenter.query = it.getString("query") ?: ""
        }
    }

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

    /**
     * Only stores the query; no request is made here.
     */
    override fun updateQuery(query: String) {
        presenter.query = query
    }

    override fun setupAdapter(recyclerView: RecyclerView) {
        recyclerView.layoutManager = getAdapterLayoutManager()
        recyclerView.adapter = adapter
        // The bound reference captures the current presenter instance and replaces the lambda set
        // in createAdapter.
        adapter.requestMoreListener = presenter::requestMoreItems
        adapter.enableAutoRequest()
    }

    override fun setItems(items: List<SearchItemWrapper>, total: Int) {
        adapter.let {
            it.total = total
            it.items = items
        }
    }

    /**
     * Builds a new list instead of mutating the adapter's list. For example, 20 existing items
     * plus 10 new ones are assigned as a fresh 30-item read-only list.
     */
    override fun addItems(items: List<SearchItemWrapper>, total: Int) {
        adapter.total = total
        adapter.items = arrayListOf<SearchItemWrapper>()
            .apply {
                addAll(adapter.items)
                addAll(items)
            }
            .toList()
    }

    /**
     * The first access creates the adapter.
     */
    private val adapter: SearchAdapter
        get() = adapterLazy.value

    companion object {
        /**
         * type has no default, so callers must pass it. The keys must match the ones read in
         * onCreate.
         */
        fun newInstance(
            query: String = "",
            type: Int
        ) = ResourceListFragment().apply {
            arguments = bundleOf(
                "query" to query,
                "type" to type
            )
        }
    }
}
