/*
 * Wraps the Google search API for text, image and video queries; each returns a Single that emits
 * the raw reply body as a String for callers to parse.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.evry.model.data.remote.api.GoogleSearchApi
import io.reactivex.Single
import javax.inject.Inject

class GoogleSearchRemoteDataSource @Inject constructor(
    private val googleSearchApi: GoogleSearchApi
) {
    fun queryText(
        query: String,
        currentPage: Int,
        perPageItems: Int
    ): Single<String> {
        return googleSearchApi.search(query, currentPage, perPageItems)
                .map {
                    it.string()
                }
    }

    fun queryImages(
        query: String,
        currentPage: Int,
        perPageItems: Int
    ): Single<String> {
        // Images take an item offset, not a page number: page 2 with 10 items per page sends 20.
        return googleSearchApi.searchImages(query, currentPage = currentPage * perPageItems, perPageItems = perPageItems)
                .map {
                    it.string()
                }
    }

    fun queryVideos(
        query: String,
        start: Int,
        perPageItems: Int
    ): Single<String> {
        // The caller already supplies the offset here, so start is passed through unchanged.
        return googleSearchApi.searchVideos(query, currentPage = start, perPageItems = perPageItems)
                .map {
                    it.string()
                }
    }
}
