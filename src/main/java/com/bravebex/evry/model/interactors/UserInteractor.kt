/*
 * Wraps UserRepository calls for user search, friend lists and following, and applies
 * withDefaults(schedulers) to every stream it returns. Most methods pass repository results
 * through unchanged. searchUsers converts each result with TypeConverters.convert, and
 * getSuggestedFriendsForMention reorders the friends by where the query matches.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.data.local.entity.UserV2
import com.bravebex.evry.model.data.remote.TypeConverters
import com.bravebex.evry.model.data.remote.data.v2.UserV2Data
import com.bravebex.evry.model.data.repositories.UserRepository
import com.bravebex.evry.model.system.SchedulersProvider
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

open class UserInteractor @Inject constructor(
    private val schedulers: SchedulersProvider,
    private val userRepository: UserRepository,
) {
    /**
     * The repository takes perPage before page, so the two arguments are passed in swapped order.
     */
    fun searchUsers(query: String, page: Int, perPage: Int): Single<List<UserV2>> = userRepository
        .searchUsers(query, perPage, page)
        .map { it.map(TypeConverters::convert) }
        .withDefaults(schedulers)

    /**
     * Friends are sorted by the index of searchQuery's first occurrence in displayName, ignoring
     * case, so "Anna" (0) comes before "Dan" (1) for "an". The sort is stable, so ties keep
     * repository order before take(limit) trims the list.
     */
    fun getSuggestedFriendsForMention(searchQuery: String, limit: Int): Single<List<User>> = userRepository
        .getFriends(searchQuery)
        .map { users ->
            users
                .asSequence()
                .sortedBy { it.displayName.indexOf(searchQuery, ignoreCase = true) }
                .take(limit)
                .toList()
        }
        .withDefaults(schedulers)

    fun getFriendsCount(): Single<Int> = userRepository
        .getFriendsCount()
        .withDefaults(schedulers)

    fun followUser(user: User): Single<Long> = userRepository
        .followUser(user)
        .withDefaults(schedulers)

    fun followUserLocally(user: User): Single<Long> = userRepository.followUserLocally(user)
        .withDefaults(schedulers)

    fun unfollowUser(userId: String): Single<Unit> = userRepository
        .unfollowUser(userId)
        .withDefaults(schedulers)

    /**
     * The delete runs inside fromCallable, so it happens on subscription, and Unit is returned
     * because fromCallable must emit a non-null value.
     */
    fun deleteFriend(id: String): Observable<Unit> = Observable
        .fromCallable {
            userRepository.deleteFriend(id)
            Unit
        }
        .withDefaults(schedulers)

    fun refreshFriends(): Single<List<UserV2Data>> = userRepository.loadOwnFriends()
        .withDefaults(schedulers)

    fun clearFriends(): Single<Unit> = userRepository
        .clear()
        .withDefaults(schedulers)
}
