/*
 * Requests completions for a query, with hl and output taking the defaults "en" and "chrome" when
 * callers leave them out.
 */
package com.bravebex.evry.model.data.remote.api

import com.bravebex.flat.models.SuggestionsListWrapper
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface SuggestionsApi {

    @GET("/complete/search")
    fun getSuggestions(
        @Query("q") query: String,
        @Query("hl") locale: String = "en",
        @Query("output") output: String = "chrome"
    ): Single<SuggestionsListWrapper>
}
