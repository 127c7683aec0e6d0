/*
 * Builds the search-box suggestion list from local history, remote suggestions and the typed text
 * itself, and forwards history updates and removals to SuggestionsRepository. Every returned
 * stream goes through withDefaults with the injected schedulers.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.repositories.SuggestionsRepository
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.flat.models.SuggestionModel
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.main.safetySubList
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function3
import javax.inject.Inject

class SuggestionsInteractor @Inject
constructor(
    private val schedulers: SchedulersProvider,
    private val suggestionsRepository: SuggestionsRepository
) {
    fun getSuggestions(srcQuery: String): Single<List<SuggestionModel>> {
        // Trimming first means a query of only spaces counts as empty and shows the whole history,
        // and " cats " is looked up as "cats".
        val query = srcQuery.trim()
        return when {
            query.isEmpty() -> suggestionsRepository.getAllHistory().limitSuggestions()
            UrlUtils.isUrl(query) -> createUrlSuggestions(query)
            else -> Single.zip(
                createUrlSuggestions(query),
                suggestionsRepository.getHistoryByQuery(query).limitSuggestions(),
                suggestionsRepository.getSuggestionsByQuery(query),
                Function3 { suggestion: List<SuggestionModel>, history: List<SuggestionModel>, apiSuggestionModels: List<SuggestionModel> ->
                    suggestion + history + apiSuggestionModels
                })
        }.withDefaults(schedulers)
    }

    fun updateHistory(suggestion: SuggestionModel): Completable =
        suggestionsRepository.updateHistory(suggestion).withDefaults(schedulers)

    fun removeHistory(suggestion: SuggestionModel): Completable =
        suggestionsRepository.removeHistory(suggestion).withDefaults(schedulers)

    // Also used for non-URL text, pairing the raw query with its sanitizeUrl form.
    private fun createUrlSuggestions(query: String) =
        Single.just(
            listOf(
                SuggestionModel(query, UrlUtils.sanitizeUrl(query))
            )
        )

    private fun Single<List<SuggestionModel>>.limitSuggestions() =
        map {
            it.safetySubList(0, MAX_SUGGESTION_COUNT)
        }

    companion object {
        private const val MAX_SUGGESTION_COUNT = 6
    }
}
