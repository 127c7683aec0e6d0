/*
 * Room lookups of a Resource by its string id: observeById keeps emitting as the row changes, and
 * getById reads it once.
 */
package com.bravebex.evry.model.data.local.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import com.bravebex.evry.model.data.local.entity.Resource
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface ResourceDao : BaseDao<Resource> {
    @Query("SELECT * FROM Resource WHERE id = :id")
    fun observeById(id: String): Flowable<Resource>

    @Query("SELECT * FROM Resource WHERE id = :id")
    fun getById(id: String): Single<Resource>
}
