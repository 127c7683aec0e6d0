/*
 * Gson model for a friendship event, holding only the user from JSON "target".
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class UserEventFriendshipData(
    @SerializedName("target")
    val userTarget: UserData
) : BaseUserEventDetailsData()
