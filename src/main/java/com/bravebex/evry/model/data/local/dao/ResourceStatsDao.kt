/*
 * Room lookups of ResourceStats by resourceId, either observed continuously or fetched once
 * through Single.
 */
package com.bravebex.evry.model.data.local.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import com.bravebex.evry.model.data.local.entity.ResourceStats
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface ResourceStatsDao : BaseDao<ResourceStats> {
    /**
     * Re-emits whenever the ResourceStats table changes.
     */
    @Query("SELECT * FROM ResourceStats WHERE resourceId = :resourceId")
    fun observeById(resourceId: String): Flowable<ResourceStats>

    @Query("SELECT * FROM ResourceStats WHERE resourceId = :resourceId")
    fun getById(resourceId: String): Single<ResourceStats>
}
