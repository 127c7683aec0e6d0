/*
 * Generic Room write operations that each entity DAO here inherits by extending it with its own
 * entity type.
 */
package com.bravebex.evry.model.data.local.dao

import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Update

interface BaseDao<in T> {
    /**
     * REPLACE swaps out any row with the same key, and the returned Long is the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<T>)

    /**
     * FAIL makes Room throw on a key clash, so create never overwrites.
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun create(obj: T): Long

    @Update
    fun update(obj: T)

    @Delete
    fun delete(obj: T)
}
