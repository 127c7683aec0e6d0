/*
 * Routes paged web text searches to an engine-specific interactor, with GOOGLE as the only engine
 * handled, through GoogleSearchInteractor.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.remote.data.result.TextSearchResult
import com.bravebex.evry.model.search.WebSearchEngines
import com.bravebex.evry.model.system.SchedulersProvider
import io.reactivex.Single
import javax.inject.Inject

class WebSearchEnginesInteractor @Inject constructor(
    private val googleSearchInteractor: GoogleSearchInteractor,
    private val schedulers: SchedulersProvider

) {

    fun getPage(
        webSearchEngine: WebSearchEngines,
        query: String,
        currentPage: Int,
        perPageItems: Int
    ): Single<List<TextSearchResult>> =
        when {
            // An empty query skips the engine and emits an empty list without applying
            // withDefaults.
            query.isEmpty() -> {
                Single.just(emptyList())
            }

            else -> {
                // This when is exhaustive over WebSearchEngines, so adding an enum entry requires
                // a new branch here before this expression compiles.
                when (webSearchEngine) {
                    WebSearchEngines.GOOGLE -> {
                        googleSearchInteractor.queryText(
                            query,
                            currentPage,
                            perPageItems
                        ).withDefaults(schedulers)
                    }
                }
            }
        }
}
