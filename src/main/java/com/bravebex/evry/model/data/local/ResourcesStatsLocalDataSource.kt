/*
 * Thin wrapper over the resource stats DAO that updates a stats row, streams changes for one
 * resource id, or reads it once, forwarding each call without added logic.
 */
package com.bravebex.evry.model.data.local

import com.bravebex.evry.model.data.local.dao.ResourceStatsDao
import com.bravebex.evry.model.data.local.entity.ResourceStats
import io.reactivex.Flowable
import io.reactivex.Single
import javax.inject.Inject

open class ResourcesStatsLocalDataSource @Inject constructor(database: BraveBexDatabase) {
    private val resourceStatsDao: ResourceStatsDao = database.resourceStatsDao()

    fun update(stats: ResourceStats) {
        resourceStatsDao.update(stats)
    }

    fun observeById(resourceId: String): Flowable<ResourceStats> =
        resourceStatsDao.observeById(resourceId)

    fun getById(id: String): Single<ResourceStats> =
        resourceStatsDao.getById(id)
}
