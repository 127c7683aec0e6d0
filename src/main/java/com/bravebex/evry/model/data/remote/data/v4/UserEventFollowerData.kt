/*
 * Gson model for a follower event: JSON "target" becomes userTarget, and "isAccepted" stays
 * mutable after parsing.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class UserEventFollowerData(
    @SerializedName("target")
    val userTarget: UserData,
    @SerializedName("isAccepted")
    var isAccepted: Boolean
) : BaseUserEventDetailsData()
