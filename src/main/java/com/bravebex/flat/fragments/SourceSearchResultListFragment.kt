/*
 * Shows the search results for one search type in a recycler list. It passes user actions (item
 * taps, scroll drags, retry, web search, paging) to the presenter, and the presenter drives the
 * screen back through the view callbacks below. The "type" and "query" arguments written by
 * newInstance are copied into the presenter in onCreate. The type is read again to decide whether
 * the web-search footers appear and which empty-result text is shown. The view callbacks look up
 * views on the fragment's view, so they rely on onViewCreated having run.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import com.bravebex.evry.presentation.search.SearchAdapter
import com.bravebex.flat.adapters.SourceSearchFragmentAdapter
import com.bravebex.flat.components.SearchItemWrapper
import com.bravebex.flat.components.footers.SearchWebFooter
import com.bravebex.flat.layouts.TopSnackBarLayout
import com.bravebex.flat.presenters.SourceSearchResultListPresenter
import com.bravebex.flat.views.SourceSearchResultListView
import com.bravebex.main.visible

import io.michaelrocks.lightsaber.getInstance

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class SourceSearchResultListFragment : SelectableSourcesContentFragment<SourceSearchResultListView, SourceSearchResultListPresenter>(), SourceSearchResultListView {
    override val contentResId: Int
        get() = R.layout.fragment_source_search_result_list
    override val baseView: SourceSearchResultListFragment
        get() = this
    override fun createPresenter(): SourceSearchResultListPresenter = appInjector.getInstance()

    /**
     * Built lazily, so the adapter only exists once onViewCreated first reads it, after onCreate
     * has run; it binds taps to presenter methods and adds the web-search footer only when
     * isSourceSearch is true.
     */
    private val adapterLazy = lazy {
        SearchAdapter().apply {
            searchSourceListener =  presenter::onSourceClick
            searchDeckListener =  presenter::onDeckClick
            sourceDomainOnClickListener = this@SourceSearchResultListFragment::showSourceDomainSourcesFragment
            if (isSourceSearch()) {
                val footer = SearchWebFooter(R.string.flat_rss_search_prompt_title)
                footer.searchClickListener = { presenter.onWebSearchClick() }
                addFooter(footer)
            }
        }
    }

    /**
     * Each read goes through adapterLazy, so the first read builds the adapter and later reads
     * reuse it.
     */
    private val adapter: SearchAdapter by adapterLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment was not made by newInstance, arguments is null and the presenter's type
        // and query are left untouched.
        arguments?.apply {
            presenter.type = getInt("type")
            presenter.query = getString("query")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        (view.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        // Once auto requesting is on, the adapter calls requestMoreListener to ask the presenter
        // for the next page.
        adapter.enableAutoRequest()
        adapter.requestMoreListener = { presenter.requestMoreItems() }
        view.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only the start of a user drag is reported, not settling or idle, so the
                // presenter hears of each drag once.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    presenter.onSearchScroll()
                }
            }
        })

        view.findViewById<Button>(R.id.tryAgainButtonView).setOnClickListener {
            presenter.clearAndRequest()
        }
        view.findViewById<TextView>(R.id.webSearchFooterTitleView).setText(R.string.flat_empty_web_search_title)
        view.findViewById<ImageButton>(R.id.nextButtonView).setOnClickListener {
             presenter.onWebSearchClick()
        }

        view.findViewById<View>(R.id.searchWebFooterView).apply {
            // This footer shows only for the URL tab type and hides for every other type.
            visible = isSourceSearch()
            setOnClickListener {
                presenter.onWebSearchClick()
            }
        }
    }

    override fun shouldShowDeckStatusBar() = true

    /**
     * Hides the empty, error and list views while loading; hideProgress clears only the bar and
     * leaves showError, showEmpty or setItems to choose what appears next.
     */
    override fun showProgress() {
        view.findViewById<RelativeLayout>(R.id.emptyView).visible = false
        view.findViewById<View>(R.id.badConnectionView).visible = false
        view.findViewById<RecyclerView>(R.id.recyclerView).visible = false
        view.findViewById<MaterialProgressBar>(R.id.progressBar).visible = true
    }

    override fun hideProgress() {
        view.findViewById<MaterialProgressBar>(R.id.progressBar).visible = false
    }

    override fun showError() {
        view.findViewById<View>(R.id.badConnectionView).visible = true
        view.findViewById<RelativeLayout>(R.id.emptyView).visible = false
        view.findViewById<RecyclerView>(R.id.recyclerView).visible = false
    }

    override fun showEmpty(query: String) {
        view.findViewById<RelativeLayout>(R.id.emptyView).visible = true
        // A blank query, such as the "" default from newInstance or "  ", shows the keyword hint
        // instead of the title.
        if ( !query.isBlank()) {
            view.findViewById<TextView>(R.id.emptyTitleView).visible = true
            view.findViewById<TextView>(R.id.emptyTitleView).text = buildEmptyResultText(query)
            view.findViewById<LinearLayout>(R.id.emptyKeywordView).visible = false
        } else {
            view.findViewById<TextView>(R.id.emptyTitleView).visible = false
            view.findViewById<LinearLayout>(R.id.emptyKeywordView).visible = true
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).visible = false
    }

    override fun setItems(items: List<SearchItemWrapper>, total: Int, scrollToStart: Boolean) {
        // Clearing isLoading first lets the adapter ask for another page; with no items the list
        // stays hidden and the empty or error view shows through.
        adapter.isLoading = false
        adapter.total = total
        adapter.items = items
        view.findViewById<RecyclerView>(R.id.recyclerView).visible = items.isNotEmpty()
        if (scrollToStart) {
            view.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        }
    }

    override fun showTopSnackBar(isError: Boolean, text: String) {
        view.findViewById<TopSnackBarLayout>(R.id.topSnackBarLayout).apply {
            setBackgroundColor(context.getColorCompat(if (isError) R.color.colorAlert else R.color.colorPrompt))
            setText(text)
            show()
        }
    }

    /**
     * No background colour is set here, so the bar keeps the colour from the last showTopSnackBar
     * call or from its layout.
     */
    override fun showLimitError() {
        view.findViewById<TopSnackBarLayout>(R.id.topSnackBarLayout).apply {
            setText(getString(R.string.flat_limit_exceeded_message))
            show()
        }
    }

    override fun hideKeyboard() {
        baseActivity.hideKeyBoardIfOptions()
    }

    override fun showRssSearchFragment(url: String) {
        replaceContentFragment(RssSearchFragment.newInstance(url), true)
    }

    override fun updateSearchItem(index: Int) {
        val count = adapter.items.size
        // Ignores stale indexes: with 3 items only 0..2 notify, and an empty list gives the range
        // 0..-1, which matches nothing.
        if (index in 0..(count - 1))  {
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Passes a new query to the presenter without changing the stored "query" argument.
     */
    fun setQuery(query: String) {
        presenter.onQueryChange(query)
    }

    private fun showSourceDomainSourcesFragment(data: SourceDomainData) {
        replaceContentFragment(SourceDomainSourcesFragment.newInstance(data.title, data.id), true)
    }

    // type 1 is a source search, type 0 a deck search
    private fun buildEmptyResultText(query: String): String {
        // If arguments or the type key are missing, getInt gives null or 0, and a value that
        // matches neither tab falls through to "".
        return when (arguments?.getInt("type")) {
            SourceSearchFragmentAdapter.TAB_INDEX_URLS ->
                String.format(context.getString(R.string.flat_source_search_empty_result), query)
            SourceSearchFragmentAdapter.TAB_INDEX_DECK ->
                String.format(context.getString(R.string.flat_deck_search_empty_result), query)
            else -> ""
        }
    }

    private fun isSourceSearch(): Boolean {
        // Null arguments compare as false, so the web-search footers stay hidden.
        return arguments?.getInt("type") == SourceSearchFragmentAdapter.TAB_INDEX_URLS
    }

    companion object {
        /**
         * The query defaults to "", which showEmpty treats as blank; both values live in the
         * arguments bundle, so onCreate reads them back whenever the fragment is recreated.
         */
        public fun newInstance(type: Int, query: String = ""): SourceSearchResultListFragment {
            return SourceSearchResultListFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putString("query", query)
                }
            }
        }
    }
}
