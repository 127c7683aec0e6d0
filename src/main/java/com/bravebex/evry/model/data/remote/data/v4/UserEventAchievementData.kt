/*
 * Gson model of an achievement event's details, usable wherever the base details type is expected.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class UserEventAchievementData(
        @SerializedName("name") val name: String,
        @SerializedName("text") val text: String,
        @SerializedName("title") val title: String
) : BaseUserEventDetailsData()
