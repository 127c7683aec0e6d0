/*
 * Shows the people search results list and forwards every user action to PeopleListPresenter,
 * which the app injector supplies. Swipe refresh, retry, page refresh and query changes become
 * presenter calls. The presenter pushes pages back through setItems and addItems, which update the
 * PeopleAdapter's total and items.
 */
package com.bravebex.evry.presentation.search.tab.people

import android.support.v7.widget.RecyclerView
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.model.data.local.entity.UserV2
import com.bravebex.evry.presentation.search.tab.base.BaseRemoteSearchListFragment
import io.michaelrocks.lightsaber.getInstance
import org.jetbrains.anko.bundleOf

class PeopleListFragment : BaseRemoteSearchListFragment<PeopleListView>(), PeopleListView {

    @InjectPresenter
    lateinit var presenter: PeopleListPresenter

    /**
     * The lazy delegate reads the lateinit presenter only on first use, so the presenter must be
     * injected before setupAdapter runs.
     */
    private val adapter by lazy {
        PeopleAdapter(presenter::onOpenProfile)
    }

    companion object {

        fun newInstance(
                query: String = ""
        ): PeopleListFragment {
            val fragment = PeopleListFragment()

            // The query is stored under the "query" key, and it defaults to an empty string.
            fragment.arguments = bundleOf(
                    "query" to query
            )

            return fragment
        }
    }
    @ProvidePresenter
    fun providePresenter() = appInjector.getInstance<PeopleListPresenter>()

    override fun onRefreshListener() {
        // Swipe refresh takes its own presenter path; retry and refreshPage both use
        // clearAndRequest.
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
        // The adapter calls requestMoreItems for the following page.
        adapter.requestMoreListener = presenter::requestMoreItems
        adapter.enableAutoRequest()
    }

    override fun setItems(items: List<UserV2>, total: Int) {
        adapter.total = total
        adapter.items = items
    }

    override fun addItems(items: List<UserV2>, total: Int) {
        adapter.total = total
        // Builds a new list rather than mutating the adapter's one: 20 loaded plus 20 new gives
        // 40, with the old items first.
        adapter.items = (mutableListOf<UserV2>().apply {
            addAll(adapter.items)
            addAll(items)
        }.toList())
    }
}
