/*
 * Room access to browser tabs split by an integer mode, with reactive reads per mode plus
 * whole-table and per-mode deletes.
 */
package com.bravebex.evry.model.data.local.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import com.bravebex.evry.model.data.local.entity.BrowserTab
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface BrowserTabDao : BaseDao<BrowserTab> {
    /**
     * The Flowable emits the full list again whenever BrowserTab changes, newest updatedAt first.
     */
    @Query("SELECT * FROM BrowserTab WHERE mode = :mode ORDER BY updatedAt DESC")
    fun getByMode(mode: Int): Flowable<List<BrowserTab>>

    /**
     * Plain list return, so this blocks the calling thread.
     */
    @Query("SELECT * FROM BrowserTab")
    fun getAll(): List<BrowserTab>

    @Query("SELECT * FROM BrowserTab WHERE id = :id")
    fun getById(id: Long): Single<BrowserTab>

    @Query("SELECT COUNT(*) FROM BrowserTab WHERE mode = :mode")
    fun getCount(mode: Int): Flowable<Int>

    @Query("DELETE FROM BrowserTab")
    fun clear()

    /**
     * Only rows of the given mode go, while clear empties the whole table.
     */
    @Query("DELETE FROM BrowserTab WHERE mode = :mode")
    fun clearByMode(mode: Int)
}
