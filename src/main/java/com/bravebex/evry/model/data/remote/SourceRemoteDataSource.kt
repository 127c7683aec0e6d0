/*
 * Loads pages of SourceModel from BraveBexApi through two overloads: one driven by a text query
 * with skip and limit, the other by page, perPage, filter and sort.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.evry.extensions.mapToPagedData
import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.data.PagedData
import com.bravebex.networking.services.models.sources.SourceModel

import io.reactivex.Single

import javax.inject.Inject

class SourceRemoteDataSource @Inject
constructor(private val braveBexApi: BraveBexApi) {

    // The API takes the query first, so the arguments are reordered here.
    fun getSources(skip: Int, limit: Int, query: String): Single<PagedData<SourceModel>> =
            braveBexApi.getSources(query, skip, limit).mapToPagedData()

    fun getSources(page: Int, filter: String = "", sort: String = "", perPage: Int): Single<PagedData<SourceModel>> =
            braveBexApi.getSourcesByFilter(page, perPage, filter, sort).mapToPagedData()
}
