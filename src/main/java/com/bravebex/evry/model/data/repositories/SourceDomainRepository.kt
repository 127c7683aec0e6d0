/*
 * Looks up source domains using the local store as a cache in front of the network. Search results
 * from the remote source are saved locally, and single lookups try the local store before the
 * remote one.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.SourceDomainLocalDataSource
import com.bravebex.evry.model.data.remote.SourceDomainRemoteDataSource
import com.bravebex.evry.model.data.remote.data.PagedData
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import io.reactivex.Single
import javax.inject.Inject

class SourceDomainRepository
@Inject constructor(
        private val sourceDomainRemoteDataSource: SourceDomainRemoteDataSource,
        private val sourceDomainLocalDataSource: SourceDomainLocalDataSource
) {

    fun searchByQuery(page: Int, perPage: Int, query: String): Single<PagedData<SourceDomainData>> {
        return sourceDomainRemoteDataSource.searchByQuery(page, perPage, query)
                .doOnSuccess { sourceDomainLocalDataSource.saveAll(it.items) }
    }

    fun getById(id: String): Single<SourceDomainData> {
        // The local lookup runs when getById is called, not when the result is subscribed to, and
        // it runs on the caller's thread. A remote result fetched after a cache miss is not saved
        // here.
        val sourceDomain = sourceDomainLocalDataSource.getById(id)
        return if (sourceDomain != null) Single.just(sourceDomain) else sourceDomainRemoteDataSource.getSourceDomain(id)
    }
}
