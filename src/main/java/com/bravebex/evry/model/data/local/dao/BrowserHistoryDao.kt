/*
 * Room access to stored browser history: a paged list source, a lookup of one row by id, a row
 * count and a full wipe, with writes inherited from BaseDao.
 */
package com.bravebex.evry.model.data.local.dao

import android.arch.paging.DataSource
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import com.bravebex.evry.model.data.local.entity.BrowserHistory

@Dao
interface BrowserHistoryDao : BaseDao<BrowserHistory> {
    /**
     * A DataSource.Factory lets the paging library load history in pages.
     */
    @Query("SELECT * FROM BrowserHistory SORT ORDER BY updatedAt DESC")
    fun getBrowserHistories(): DataSource.Factory<Int, BrowserHistory>

    @Query("SELECT * FROM BrowserHistory WHERE id = :id")
    fun getById(id: Long): BrowserHistory

    @Query("SELECT COUNT(*) FROM BrowserHistory")
    fun getCount(): Int

    /**
     * Removes every history row in one statement.
     */
    @Query("DELETE FROM BrowserHistory")
    fun deleteHistory()
}
