/*
 * Fetches search suggestions for a query from SuggestionsApi, tagged with the system language, and
 * unwraps them into a plain list.
 */
package com.bravebex.evry.model.data.remote

import android.content.res.Resources

import com.bravebex.evry.model.data.remote.api.SuggestionsApi
import com.bravebex.flat.models.SuggestionModel
import com.bravebex.tools.SystemLocaleHelper

import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SuggestionsRemoteDataSource @Inject constructor(
        private val suggestionsApi: SuggestionsApi,
        private val resources: Resources) {

    fun getByQuery(query: String): Single<List<SuggestionModel>> {
        // Only the items list of the response is emitted, and the rest of the response is dropped.
        return suggestionsApi.getSuggestions(query, SystemLocaleHelper.getSystemLanguage(resources))
                .map { it.items }
    }
}
