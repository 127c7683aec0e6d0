/*
 * Serves search suggestions from a local cache first and from the remote source only on a cache
 * miss, storing remote results under their query. History reads and changes go only to the local
 * source.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.SuggestionsLocalDataSource
import com.bravebex.evry.model.data.remote.SuggestionsRemoteDataSource
import com.bravebex.flat.models.SuggestionModel
import javax.inject.Inject

class SuggestionsRepository @Inject constructor(
    private val remoteDataSource: SuggestionsRemoteDataSource,
    private val localDataSource: SuggestionsLocalDataSource
) {

    /**
     * A non-null local result is returned as is; otherwise the remote result is saved for this
     * query. Because onErrorReturn comes after doOnSuccess, the empty list substituted on error is
     * not saved.
     */
    fun getSuggestionsByQuery(query: String) = localDataSource.getByQuery(query)
        ?: remoteDataSource.getByQuery(query)
            .doOnSuccess { localDataSource.saveAll(query, it) }
            .onErrorReturn { listOf() }

    fun getAllHistory() = localDataSource.getAllHistory()
    fun getHistoryByQuery(query: String) = localDataSource.getHistoryByQuery(query)
    fun updateHistory(suggestion: SuggestionModel) = localDataSource.updateHistory(suggestion)
    fun removeHistory(suggestion: SuggestionModel) = localDataSource.removeHistory(suggestion)

}
