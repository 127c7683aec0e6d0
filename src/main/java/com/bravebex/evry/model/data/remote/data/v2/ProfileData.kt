/*
 * Gson model of a user profile: the username, counts and relationship flags, each read from the
 * JSON key named in its annotation.
 */
package com.bravebex.evry.model.data.remote.data.v2

import com.google.gson.annotations.SerializedName

/**
 * Only id has a default, so Kotlin callers must pass every other field.
 */
data class ProfileData(
    @SerializedName("_id")
    val id: String = "",
    @SerializedName("username")
    val username: String,
    @SerializedName("connectionCount")
    val connectionCount: Int,
    @SerializedName("reactionsCount")
    val reactionsCount: Int,
    @SerializedName("isTopFriend")
    val isTopFriend: Boolean,
    @SerializedName("reactionsAmount")
    val reactionsAmount: Int,
    @SerializedName("isFollower")
    val isFollower: Boolean,
    @SerializedName("isFollowing")
    val isFollowing: Boolean,
    @SerializedName("isVoyager")
    val isVoyager: Boolean,
)
