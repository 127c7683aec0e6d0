package com.bravebex.evry.presentation.search

import android.app.SearchManager
import android.database.MatrixCursor
import android.provider.BaseColumns
import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.interactors.SuggestionsInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.flat.models.SuggestionModel
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.infrastructure.IWebSearchEngine
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import ru.terrakok.cicerone.Router

@InjectViewState
class SearchPresenter @Inject constructor(private
        val router: Router, private
        val suggestionsInteractor: SuggestionsInteractor, private
        val searchEngine: IWebSearchEngine, errorHandler: ErrorHandler) : BaseMoxyPresenter<SearchView>(errorHandler) {
    /**
     * Set by the fragment in onCreate, before the first view attaches.
     */
    var query: String = ""
    var position: Int = 0
    private var showKeyboard = true

    // Submitted queries, so the context menu can step back and forward through them.
    private val queries = mutableListOf<String>()
    private var queryIndex = -1

    private val typedText = PublishSubject.create<String>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (query.isNotEmpty()) {
            queries.add(query)
            queryIndex = 0
        }
        // switchMap drops the suggestions of text the user has typed over.
        typedText.switchMapSingle { text -> suggestionsInteractor.getSuggestions(text) }
            .compositeSubscribe({ suggestions -> viewState.setSuggestionsCursor(toCursor(suggestions)) })
    }

    fun searchByObservable(searchView: android.support.v7.widget.SearchView) {
        searchView.setOnQueryTextListener(object : android.support.v7.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String): Boolean {
                onQuerySubmit(text)
                return false
            }

            override fun onQueryTextChange(text: String): Boolean {
                this@SearchPresenter.onQueryTextChange(text)
                return true
            }
        })
    }

    private fun onQueryTextChange(text: String) {
        // The engine icon shows while the text would go to the search engine, not for a URL.
        if (text.isNotBlank() && !UrlUtils.isUrl(text.trim())) {
            viewState.showSearchEngineIcon()
        } else {
            viewState.hideSearchEngineIcon()
        }
        typedText.onNext(text)
    }

    private fun onQuerySubmit(text: String) {
        // Forward entries are dropped once a new query is submitted, as in a browser history.
        while (queries.size > queryIndex + 1) {
            queries.removeAt(queries.size - 1)
        }
        queries.add(text)
        queryIndex = queries.size - 1
        showQuery(text)
        if (text.isNotBlank()) {
            suggestionsInteractor.updateHistory(SuggestionModel(text.trim(), UrlUtils.sanitizeUrl(text.trim()))).compositeSubscribe()
        }
    }

    private fun showQuery(text: String) {
        query = text
        viewState.search(text)
    }

    private fun toCursor(suggestions: List<SuggestionModel>): MatrixCursor =
        MatrixCursor(arrayOf(BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2_URL)).apply {
            suggestions.forEachIndexed { index, suggestion -> addRow(arrayOf<Any>(index, suggestion.text, suggestion.url)) }
        }

    fun showKeyboardIfNeed() {
        if (showKeyboard && query.isEmpty()) {
            viewState.focus()
        }
        // Cleared even when the query is non-empty, so focus is requested at most once.
        showKeyboard = false
    }

    fun onPageChange(position: Int) {
        this.position = position
    }

    fun onContextMenuClick() {
        viewState.showContextMenu(queryIndex > 0, queryIndex < queries.size - 1, query.isNotEmpty())
    }

    fun goBack() {
        if (queryIndex > 0) {
            queryIndex--
            showQuery(queries[queryIndex])
        }
    }

    fun goForward() {
        if (queryIndex < queries.size - 1) {
            queryIndex++
            showQuery(queries[queryIndex])
        }
    }

    fun onShowBrowserHistory() {
        router.navigateTo("BROWSER_HISTORY")
    }

    fun onAddNewTabClick(mode: Int) {
        router.navigateTo("SOCIAL_BROWSER", SocialUrlViewerFragment.createArguments(searchEngine.getHomeUrl(), mode = mode))
    }

    /**
     * Back steps through the submitted queries first; only then does the screen let the
     * navigation handle it.
     */
    fun onBackPressed(): Boolean =
        if (queryIndex > 0) {
            goBack()
            true
        } else {
            false
        }
}
