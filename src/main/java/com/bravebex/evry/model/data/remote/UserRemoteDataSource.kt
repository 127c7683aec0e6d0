/*
 * Calls BraveBexApi for the friends list, for following and unfollowing, and for user search,
 * returning each result as an RxJava Single.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.data.v2.ProfileData
import com.bravebex.evry.model.data.remote.data.v2.UserV2Data

import io.reactivex.Single

import javax.inject.Inject

class UserRemoteDataSource @Inject constructor(private val braveBexApi: BraveBexApi) {

    fun getOwnFriends(): Single<List<UserV2Data>> = braveBexApi.getOwnFriendsList()

    /**
     * The follow call's completion is turned into a Single that emits Unit.
     */
    fun followUser(userId: String): Single<Unit> = braveBexApi.followUser(userId).toSingle { Unit }

    fun unfollowUser(userId: String): Single<Unit> = braveBexApi.unfollowUser(userId).toSingle { Unit }

    /**
     * The same fixed field list is requested for every search, and perPage is passed before page.
     */
    fun searchUsers(query: String, perPage: Int, page: Int): Single<List<ProfileData>> =
            braveBexApi.searchUsers("avatar,username,created,isFollower,isFollowed,isTopFriend", query, perPage, page)
}
