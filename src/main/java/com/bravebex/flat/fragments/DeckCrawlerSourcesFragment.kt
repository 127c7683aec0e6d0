/*
 * Lists the crawler sources passed as arguments. Tapping a row opens CrawlerSourceViewerFragment
 * for that source through the base activity.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bravebex.evry.R
import com.bravebex.flat.adapters.DeckCrawlerSourcesAdapter
import com.bravebex.main.BaseFragment
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import kotlinx.android.synthetic.main.fragment_deck_crawler_sources.*
import org.jetbrains.anko.bundleOf

class DeckCrawlerSourcesFragment: BaseFragment() {
    override val contentResId: Int = R.layout.fragment_deck_crawler_sources
    override fun getTitle(): CharSequence = getString(R.string.flat_crawler_sources)

    /**
     * The lazy adapter is built once per fragment instance and is reused when the view is
     * recreated; baseActivity is reached only when a row is clicked.
     */
    private val sourcesAdapter by lazy {
        DeckCrawlerSourcesAdapter {
            baseActivity.replaceFragment(CrawlerSourceViewerFragment.newInstance(it), true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = sourcesAdapter

        arguments?.let {
            // The items are reloaded from the arguments on each view creation, replacing whatever
            // the adapter held.
            sourcesAdapter.items = it.getParcelableArrayList<CrawlerSourceModel>(SOURCES)
            sourcesAdapter.notifyDataSetChanged()
        }
    }

    override fun needToolbar(): Boolean = true

    override fun needsUpButton(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val SOURCES = "SOURCES"

        fun newInstance(sources: List<CrawlerSourceModel>): DeckCrawlerSourcesFragment =
            DeckCrawlerSourcesFragment().apply {
                arguments = bundleOf(
                    SOURCES to sources
                )
            }
    }
}
