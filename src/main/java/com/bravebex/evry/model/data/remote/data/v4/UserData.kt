/*
 * Gson model of a user: id, display name and a list of achievement strings.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class UserData
(
        @SerializedName("id") val id: String,
        @SerializedName("displayName") val displayName: String,
        @SerializedName("achievements") val achievements: List<String>
)
