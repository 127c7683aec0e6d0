/*
 * Wraps the user event DAO obtained from the injected database, forwarding most calls unchanged.
 * The two read-flag updates are wrapped in Completable.fromCallable, so they run only when
 * subscribed.
 */
package com.bravebex.evry.model.data.local

import com.bravebex.evry.model.data.local.entity.UserEvent
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class UserEventLocalDataSource @Inject constructor(database: BraveBexDatabase) {

    private val dao = database.userEventDao()

    fun insertUserEvents(events: List<UserEvent>) = dao.insertAll(events)

    fun deleteLastUserEventsExcept(toStay: Int) = dao.deleteAllUserEventsExceptFirst(toStay)

    fun insertUserEvent(event: UserEvent) = dao.insert(event)

    fun observeUserEvents() = dao.observeUserEvents()

    /**
     * Passes false, the opposite of the true that the mark-as-read methods write.
     */
    fun observeUnreadUserEventsCount() = dao.observeUserEventsCount(false)

    fun markUserEventAsRead(eventId: String): Completable {
        return Completable.fromCallable { dao.markUserEventRead(eventId, true) }
    }

    fun deleteAllUserEvents() = dao.deleteAllUserEvents()

    fun getUserEvent(id: String): Single<UserEvent> = dao.getUserEventById(id)

    fun markAllUserEventsAsRead(): Completable = Completable.fromCallable {
        dao.markAllUserEventsRead(true)
    }

}
