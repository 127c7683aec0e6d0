/*
 * Passes source-domain lookups to SourceDomainRepository, either a paged search by query text or
 * one item by id, and runs each through withDefaults with the injected schedulers.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.repositories.SourceDomainRepository
import com.bravebex.evry.model.system.SchedulersProvider
import javax.inject.Inject

class SourceDomainInteractor @Inject constructor(
    private val schedulers: SchedulersProvider,
    private val sourceDomainRepository: SourceDomainRepository
) {
    /**
     * The repository takes perPage before query, so the arguments are reordered here.
     */
    fun searchByQuery(page: Int, query: String, perPage: Int = DEFAULT_PER_PAGE) =
        sourceDomainRepository.searchByQuery(page, perPage, query)
            .withDefaults(schedulers)

    fun getById(id: String) =
        sourceDomainRepository.getById(id)
            .withDefaults(schedulers)

    companion object {
        private const val DEFAULT_PER_PAGE = 30
    }
}
