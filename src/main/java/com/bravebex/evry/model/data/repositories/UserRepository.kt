/*
 * Keeps a local store of followed users in step with a remote user service. Follow and unfollow
 * change the local store only after the remote call succeeds. Search goes only to the remote side,
 * while lookups, friend lists and counts read only the local store. loadOwnFriends replaces the
 * whole local list with the remote one.
 */
package com.bravebex.evry.model.data.repositories

import com.bravebex.evry.model.data.local.UserLocalDataSource
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.data.remote.TypeConverters
import com.bravebex.evry.model.data.remote.UserRemoteDataSource
import com.bravebex.evry.model.data.remote.data.v2.ProfileData
import com.bravebex.evry.model.data.remote.data.v2.UserV2Data
import io.reactivex.Flowable
import io.reactivex.Single
import javax.inject.Inject

class UserRepository @Inject constructor(
        private val localDataSource: UserLocalDataSource,
        private val remoteDataSource: UserRemoteDataSource
) {

    fun searchUsers(query: String, perPage: Int, page: Int): Single<List<ProfileData>> =
            remoteDataSource.searchUsers(query, perPage, page)

    fun getUser(userId: String): Single<User> = localDataSource.getUserById(userId)

    /**
     * The insert runs only when the remote follow succeeds, so a remote error leaves the local
     * store unchanged. The emitted Long is the local insert's result, and the remote result is
     * discarded.
     */
    fun followUser(user: User): Single<Long> = remoteDataSource.followUser(user.id)
            .map {
                localDataSource.insert(user)
            }

    /**
     * Stores the user without any remote call; fromCallable delays the insert until something
     * subscribes.
     */
    fun followUserLocally(user: User): Single<Long> = Single.fromCallable {
        localDataSource.insert(user)
    }

    /**
     * The local delete runs only after the remote unfollow succeeds, and the map passes on
     * delete's result as the Unit value.
     */
    fun unfollowUser(userId: String): Single<Unit> = remoteDataSource.unfollowUser(userId)
            .map {
                localDataSource.delete(userId)
            }

    /**
     * Deletes locally at once when called, with no Single wrapper, no deferral and no remote call.
     */
    fun deleteFriend(userId: String) = localDataSource.delete(userId)

    fun observeFriends(): Flowable<List<User>> = localDataSource.observeFriends()

    fun getFriends(query: String = ""): Single<List<User>> = localDataSource.query(query)

    fun getFriendsCount(): Single<Int> = localDataSource.getFriendsCount()

    fun clear(): Single<Unit> = Single.fromCallable {
        localDataSource.clear()
    }

    /**
     * doOnSuccess clears the local store and then inserts the converted users, and the remote list
     * is emitted unchanged. An empty remote list leaves the store empty, and a remote error leaves
     * it untouched.
     */
    fun loadOwnFriends(): Single<List<UserV2Data>> = remoteDataSource.getOwnFriends()
            .doOnSuccess { list ->
                localDataSource.clear()

                val users = list.map { TypeConverters.convert(it) }
                localDataSource.insert(users)
            }
}
