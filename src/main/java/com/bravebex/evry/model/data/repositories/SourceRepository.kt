/*
 * Passes source listing requests through to the remote data source, adding category filtering on
 * top.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.remote.SourceRemoteDataSource
import com.bravebex.evry.model.data.remote.data.PagedData
import com.bravebex.networking.services.models.sources.SourceModel
import io.reactivex.Single
import javax.inject.Inject

class SourceRepository
@Inject constructor(
    private val sourceRemoteDataSource: SourceRemoteDataSource
) {
    fun getSources(skip: Int, limit: Int, query: String): Single<PagedData<SourceModel>> {
        return sourceRemoteDataSource.getSources(skip, limit, query)
    }

    // For a category id such as "news", the filter argument becomes "categoryScores.news:$gt:0"
    // and the sort argument becomes "-categoryScores.news". The escaped \$ yields a literal dollar
    // sign. An empty id or "all" requests pages with no filter or sort.
    fun getSourcesByCategoryId(page: Int, categoryId: String, perPage: Int): Single<PagedData<SourceModel>> =
        if (categoryId.isNotEmpty() && categoryId != "all")
            sourceRemoteDataSource.getSources(
                page,
                "categoryScores.$categoryId:\$gt:0",
                "-categoryScores.$categoryId",
                perPage
            )
        else sourceRemoteDataSource.getSources(page, perPage = perPage)

}
