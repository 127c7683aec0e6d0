/*
 * Syncs user events from the remote source into a local store. Screens observe the local store,
 * while loads fetch pages or single events remotely, convert them with TypeConverters and insert
 * them locally. Read-state changes are applied locally first, then sent remotely.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.basevr.utils.FdLog
import com.bravebex.evry.model.data.local.UserEventLocalDataSource
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.TypeConverters
import com.bravebex.evry.model.data.remote.UserEventRemoteDataSource
import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventWithResourceData
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import javax.inject.Inject

class UserEventsRepository @Inject constructor(
    private val remoteDataSource: UserEventRemoteDataSource,
    private val localDataSource: UserEventLocalDataSource
) {

    fun observeUserEvents(): Flowable<List<UserEvent>> = localDataSource.observeUserEvents()

    fun loadUserEvents(limit: Int, skip: Int, delete: Boolean = false): Single<Boolean> {
        // Filled inside map and read again in doOnSuccess, so both steps share the converted page.
        val events = mutableListOf<UserEvent>()
        return remoteDataSource.loadEvents(limit, skip)
            .doOnError { e ->
                FdLog.e(TAG, "loadUserEvents crash with message $e")
            }
            .map { remoteEvents ->
                return@map remoteEvents
                    .asSequence()
                    .filter { event ->
                        val data = event.data
                        val resourceId = (data as? BaseUserEventWithResourceData)?.resource?.id

                        // Keeps an event if its resource id is non-empty or its type is non-empty;
                        // other events are dropped before conversion.
                        !resourceId.isNullOrEmpty() || data.type.isNotEmpty()
                    }
                    .mapTo(events) { data ->
                        TypeConverters.convert(data)
                    }.let {
                        // With limit 20, keeping 20 events returns true. If 15 are kept, or 2 of
                        // 20 were filtered out, it returns false.
                        events.size == limit // It means that if it is less than limit there are no more
                    }
            }
            .doOnSuccess {
                val eventsCount = events.count()
                // An empty page writes nothing, so with delete set the local events are not pruned
                // either.
                if (eventsCount > 0) {
                    if (delete) {
                        localDataSource.deleteLastUserEventsExcept(eventsCount)
                    }

                    localDataSource.insertUserEvents(events)
                }
            }
    }

    fun loadUserEventById(eventId: String): Single<UserEvent> {
        val local = localDataSource.getUserEvent(eventId)
        val remote = remoteDataSource
            .loadEventById(eventId)
            .map { TypeConverters.convert(it) }
            .doOnSuccess { saveUserEvent(it) }

        // The local lookup runs first, and only its error triggers the remote fetch, which caches
        // what it returns.
        return local.onErrorResumeNext(remote)
    }

    private fun saveUserEvent(event: UserEvent) = localDataSource.insertUserEvent(event)

    /**
     * Wrapping the call in fromCallable defers the deletion until subscription.
     */
    fun deleteAllUserEvents(): Single<Unit> = Single.fromCallable { localDataSource.deleteAllUserEvents() }

    /**
     * The remote call is made only after the local update completes; its emitted value is
     * discarded.
     */
    fun markUserEventRead(userEvent: UserEvent): Completable {
        return localDataSource.markUserEventAsRead(userEvent.id)
            .andThen(remoteDataSource.markAsRead(userEvent.id).ignoreElement())
    }

    fun observeUnreadUserEventsCount(): Flowable<Int> {
        return localDataSource.observeUnreadUserEventsCount()
    }

    /**
     * Follows the same local-then-remote order as markUserEventRead.
     */
    fun markAllUserEventsAsRead(): Completable {
        return localDataSource.markAllUserEventsAsRead()
            .andThen(remoteDataSource.markAllUserEventsAsRead().ignoreElement())
    }

    companion object {
        const val TAG = "UserEventsRepository"
    }
}
