/*
 * Gson model for a watch event, adding the JSON "watchCount" to the resource base.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class UserEventResourceWatchData(
    @SerializedName("watchCount")
    val watchCount: Int
) : BaseUserEventWithResourceData()
