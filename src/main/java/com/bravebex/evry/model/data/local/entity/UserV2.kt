/*
 * Plain value holder for a user's counts and follow flags; unlike UserEvent it carries no Room
 * annotations.
 */
package com.bravebex.evry.model.data.local.entity

data class UserV2(
    val id: String,
    val displayName: String,
    val connectionCount: Int,
    val reactionsCount: Int,
    val isTopFriend: Boolean,
    val reactionsAmount: Int = 0,
    val isFollower: Boolean,
    val isFollowing: Boolean,
    val isVoyager: Boolean
)
