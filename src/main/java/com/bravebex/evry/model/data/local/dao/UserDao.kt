/*
 * Room access to stored users: a live list, a lookup by id, a displayName search, a count and
 * deletes.
 */
package com.bravebex.evry.model.data.local.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import com.bravebex.evry.model.data.local.entity.User
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface UserDao : BaseDao<User> {
    @Query("SELECT * FROM User")
    fun observeUsers(): Flowable<List<User>>

    @Query("SELECT * FROM User WHERE id = :id LIMIT 1")
    fun getUserById(id: String): Single<User>

    /**
     * The query string goes to LIKE unchanged, so callers add any % wildcards.
     */
    @Query("SELECT * FROM User WHERE displayName LIKE :query")
    fun getByQuery(query: String): Single<List<User>>

    /**
     * Counts every User row, with no filter.
     */
    @Query("SELECT COUNT(*) FROM User")
    fun getFriendsCount(): Single<Int>

    @Query("DELETE FROM User")
    fun clear()

    /**
     * Overloads BaseDao.delete to remove a row by id without an instance.
     */
    @Query("DELETE FROM User WHERE id = :id")
    fun delete(id: String)
}
