/*
 * Keeps the search query, the selected tab and a one-shot keyboard flag, and saves and restores
 * all three through the Bundle under matching keys. Query and page changes both rerun the view's
 * search with the current query. The FAB is visible only on the URLs tab. A web FAB click and a
 * ShowRssSearchEvent both close the FAB and open the RSS search fragment with a URL built from the
 * query.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import android.text.TextUtils
import android.webkit.URLUtil
import com.bravebex.flat.adapters.SourceSearchFragmentAdapter
import com.bravebex.flat.events.sources.ShowRssSearchEvent
import com.bravebex.flat.views.SourceSearchView
import com.bravebex.infrastructure.IWebSearchEngine
import javax.inject.Inject

class SourceSearchPresenter @Inject constructor(private val webSearchEngine: IWebSearchEngine) :
    SelectableSourcesContentPresenter<SourceSearchView>() {
    var position: Int = 0
    var query: String = ""
    private var showKeyboard = true

    override fun onStart() {
        super.onStart()

        view?.setFABVisibility(position == SourceSearchFragmentAdapter.TAB_INDEX_URLS)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("showKeyboard", showKeyboard)
        outState.putInt("position", position)
        outState.putString("query", query)

        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)

        showKeyboard = savedInstanceState.getBoolean("showKeyboard")
        position = savedInstanceState.getInt("position")
        query = savedInstanceState.getString("query")
    }

    /**
     * Focus is requested only while the flag is set and the query is empty. The flag is cleared
     * either way, so later calls do nothing, and the false value is what gets saved.
     */
    fun showKeyboardIfNeed() {
        if (showKeyboard) {
            if (TextUtils.isEmpty(query)) {
                view?.focus()
            }
        }

        showKeyboard = false
    }

    fun onQueryChange(query: String) {
        this.query = query

        view?.search(query)
    }

    fun onPageChange(position: Int) {
        this.position = position

        view?.search(query)
        view?.setFABVisibility(position == SourceSearchFragmentAdapter.TAB_INDEX_URLS)
    }

    fun onAddFABClick() {
        view?.toggleFAB()
    }

    fun onWebFABClick() {
        view?.closeFAB()

        showRssSearch()
    }

    fun onEventMainThread(event: ShowRssSearchEvent) {
        view?.closeFAB()

        showRssSearch()
    }

    // Opens the RSS search with either the entered URL or a web search for the query
    private fun showRssSearch() {
        var searchUrl = ""

        // Order matters because a valid URL is used as is before any other check. For example,
        // "news" becomes a search for "news rss", "rss feeds" is searched unchanged, and an empty
        // query gives an empty URL.
        when {
            URLUtil.isValidUrl(query) -> searchUrl = query
            query.isEmpty() -> searchUrl = ""
            query.contains("rss") -> searchUrl = webSearchEngine.getSearchUrl(query)
            else -> searchUrl = webSearchEngine.getSearchUrl("$query rss")
        }

        view?.showRssSearchFragment(searchUrl)
    }
}
