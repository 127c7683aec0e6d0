/*
 * Room access to user events: a live newest-first list, one-shot reads, read-flag updates, an
 * unread counter and trimming to the newest entries.
 */
package com.bravebex.evry.model.data.local.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import com.bravebex.evry.model.data.local.entity.UserEvent
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface UserEventDao : BaseDao<UserEvent> {
    @Query("SELECT * FROM UserEvent ORDER BY createdAt DESC")
    fun observeUserEvents(): Flowable<List<UserEvent>>

    @Query("SELECT * FROM UserEvent")
    fun getAllEvents(): Single<List<UserEvent>>

    @Query("SELECT * FROM UserEvent WHERE id=:eventId")
    fun getUserEventById(eventId: String): Single<UserEvent>

    /**
     * The default false counts unread events, and it applies only to Kotlin callers.
     */
    @Query("SELECT COUNT(*) FROM UserEvent WHERE wasRead = :isRead")
    fun observeUserEventsCount(isRead:Boolean = false): Flowable<Int>

    @Query("UPDATE UserEvent SET wasRead=:isRead WHERE id=:eventId")
    fun markUserEventRead(eventId:String, isRead:Boolean = true)

    /**
     * Sets the flag on every row, with no id filter.
     */
    @Query("UPDATE UserEvent SET wasRead=:isRead")
    fun markAllUserEventsRead(isRead:Boolean = true)

    @Query("DELETE FROM UserEvent")
    fun deleteAllUserEvents()

    /**
     * Keeps the n newest by createdAt. For example, with 25 rows and n = 20, the 5 oldest are
     * deleted. n = 0 deletes all rows.
     */
    @Query("DELETE FROM UserEvent WHERE id NOT IN (SELECT id FROM UserEvent ORDER BY createdAt DESC LIMIT :n)")
    fun deleteAllUserEventsExceptFirst(n: Int)
}
