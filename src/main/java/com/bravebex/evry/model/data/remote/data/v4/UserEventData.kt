/*
 * Gson model of one user event; the JSON key "createdTs" fills createdAt, and data, a var typed as
 * the base details class, can later hold a specific subclass.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class UserEventData(
        @SerializedName("id") val id: String,
        @SerializedName("type") val type: String,
        @SerializedName("creator") val creator: UserData,
        @SerializedName("createdTs") val createdAt: Long,
        @SerializedName("data") var data: BaseUserEventDetailsData,
        @SerializedName("isRead") val isRead: Boolean
)
