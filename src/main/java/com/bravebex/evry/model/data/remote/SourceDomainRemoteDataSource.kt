/*
 * Fetches source domains from BraveBexApi, either a page of search results or a single domain by
 * id, and hands them back as RxJava Singles.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.evry.extensions.mapToPagedData
import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.data.PagedData
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData

import io.reactivex.Single

import javax.inject.Inject

class SourceDomainRemoteDataSource @Inject constructor(private val braveBexApi: BraveBexApi) {
    fun searchByQuery(page: Int, perPage: Int, query: String): Single<PagedData<SourceDomainData>> {
        // The raw API response is wrapped into PagedData by the mapToPagedData extension.
        return braveBexApi.getSourceDomains(page, perPage, query).mapToPagedData()
    }

    fun getSourceDomain(id: String): Single<SourceDomainData> = braveBexApi.getSourceDomain(id)
}
