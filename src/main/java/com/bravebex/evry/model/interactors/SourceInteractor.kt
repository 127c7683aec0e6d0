/*
 * Wraps SourceRepository's paged source queries so callers get Single results run through
 * withDefaults with the injected schedulers; each method passes its arguments straight to the
 * repository.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.remote.data.PagedData
import com.bravebex.evry.model.data.repositories.SourceRepository
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.networking.services.models.sources.SourceModel
import io.reactivex.Single
import javax.inject.Inject

@Suppress("unused")
class SourceInteractor @Inject
constructor(
    private val schedulers: SchedulersProvider,
    private val sourceRepository: SourceRepository
) {
    // Offset paging: skip counts the items already loaded, limit caps the page at 32 unless given,
    // and an empty query is passed through as is.
    fun loadSources(
        skip: Int = 0,
        limit: Int = 32,
        query: String = ""
    ): Single<PagedData<SourceModel>> =
        sourceRepository.getSources(skip, limit, query).withDefaults(schedulers)

    fun loadSourcesByCategoryId(
        page: Int,
        categoryId: String,
        perPage: Int = 32
    ): Single<PagedData<SourceModel>> =
        sourceRepository.getSourcesByCategoryId(page, categoryId, perPage)
            .withDefaults(schedulers)

    companion object
}
