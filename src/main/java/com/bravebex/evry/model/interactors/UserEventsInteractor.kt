/*
 * Exposes the user's event feed: a live, de-duplicated and filtered stream built from the event
 * and friend streams, plus paged loads, single-event loads, deletion and read-state updates
 * delegated to UserEventsRepository. Every stream is routed through withDefaults with the injected
 * schedulers.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.UserEventType
import com.bravebex.evry.model.data.UserEventsPage
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.UserEventFollowerData
import com.bravebex.evry.model.data.remote.data.v4.UserEventReactionData
import com.bravebex.evry.model.data.repositories.UserEventsRepository
import com.bravebex.evry.model.data.repositories.UserRepository
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.infrastructure.FdLog
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import javax.inject.Inject

@Suppress("unused")
open class UserEventsInteractor @Inject
constructor(
    private val userEventsRepository: UserEventsRepository,
    private val usersRepository: UserRepository,
    private val schedulers: SchedulersProvider
) {
    // The friends list itself is ignored, but each friends emission re-runs filterEvents so
    // follower events get fresh isAccepted flags. The page count uses the unfiltered size: 120
    // events with pageSize 50 gives 2, and pageSize 0 throws ArithmeticException.
    fun observeUserEvents(pageSize: Int): Flowable<UserEventsPage> =
        Flowable.combineLatest(
            userEventsRepository.observeUserEvents(),
            usersRepository.observeFriends(),
            BiFunction { events: List<UserEvent>, _: List<User> ->
                UserEventsPage(events.size / pageSize, events.filterEvents())
            }
        ).withDefaults(schedulers)

    // Each request asks for LIMIT (50) events starting at skip.
    fun loadUserEvents(skip: Int, clearDb: Boolean = false): Single<Boolean> =
        userEventsRepository.loadUserEvents(LIMIT, skip, clearDb).withDefaults(schedulers)

    fun loadUserEventById(eventId: String): Single<UserEvent> =
        userEventsRepository.loadUserEventById(eventId).withDefaults(schedulers)

    fun deleteAllUserEvents(): Single<Unit> =
        userEventsRepository.deleteAllUserEvents().withDefaults(schedulers)

    fun observeUnreadUserEventsCount(): Flowable<Int> =
        userEventsRepository.observeUnreadUserEventsCount().withDefaults(schedulers)

    fun markUserEventAsRead(userEvent: UserEvent): Completable =
        when {
            // An already read event completes at once without touching the repository.
            userEvent.wasRead -> Completable.complete()
            else -> userEventsRepository.markUserEventRead(userEvent)
        }.withDefaults(schedulers)

    fun markAllUserEventsAsRead(): Completable =
        userEventsRepository.markAllUserEventsAsRead().withDefaults(schedulers)

    // Removes duplicates and dislike reactions of unknown type, and marks whether a follower is a known user
    private fun List<UserEvent>.filterEvents(): List<UserEvent> =
        asSequence()
            .distinctBy { it.id }
            .filter {
                // distinctBy has kept the first event for each id. Events of a known type always
                // pass; events of EMPTY type pass too unless their data is a reaction whose type
                // is "dislike", because a non-reaction cast yields null.
                UserEventType.getTypeByKey(it.type) != UserEventType.EMPTY ||
                        (it.data as? UserEventReactionData)?.reactionType != "dislike"
            }
            .map {
                if (it.data is UserEventFollowerData) {
                    // Becomes true only when getUser returns a user. If the lookup throws, the
                    // error is logged and the flag stays false.
                    var isAccepted = false
                    try {
                        // blockingGet runs the lookup synchronously on whichever thread evaluates
                        // the combine function, once per follower event on every emission.
                        usersRepository.getUser(it.data.userTarget.id)
                            .blockingGet()
                            ?.let {
                                isAccepted = true
                            }
                    } catch (ex: Throwable) {
                        FdLog.e(TAG, "usersRepository.getUser throw", ex)
                    }
                    // copy returns a replacement event with new data in which userTarget is
                    // carried over and only isAccepted differs.
                    it.copy(
                        data = it.data.copy(
                            userTarget = it.data.userTarget,
                            isAccepted = isAccepted
                        )
                    )
                } else it
            }
            .toList()

    companion object {
        const val TAG = "UserEventsInteractor"

        const val LIMIT = 50
    }
}
