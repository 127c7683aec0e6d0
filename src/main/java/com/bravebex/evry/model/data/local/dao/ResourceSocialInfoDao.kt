/*
 * Reads and targeted updates of social info rows keyed by resourceId, either observed continuously
 * or fetched once.
 */
package com.bravebex.evry.model.data.local.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import com.bravebex.evry.model.data.local.entity.ResourceSocialInfo
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface ResourceSocialInfoDao : BaseDao<ResourceSocialInfo> {
    @Query("SELECT * FROM ResourceSocialInfo WHERE resourceId = :resourceId")
    fun observeById(resourceId: String): Flowable<ResourceSocialInfo>

    @Query("SELECT * FROM ResourceSocialInfo WHERE resourceId = :resourceId")
    fun getById(resourceId: String): Single<ResourceSocialInfo>

    /**
     * Writes only the myReaction column, and a null reaction stores SQL NULL. If no row has that
     * resourceId, nothing changes.
     */
    @Query("UPDATE ResourceSocialInfo SET myReaction=:reaction WHERE resourceId = :resourceId")
    fun updateMyReaction(resourceId: String, reaction: String?)
}
