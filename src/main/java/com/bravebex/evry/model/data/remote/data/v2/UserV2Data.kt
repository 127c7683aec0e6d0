/*
 * Minimal user record in which the JSON username key fills displayName, and both fields default
 * empty.
 */
package com.bravebex.evry.model.data.remote.data.v2

import com.google.gson.annotations.SerializedName

data class UserV2Data(
    @SerializedName("_id")
    val id: String = "",
    @SerializedName("username")
    val displayName: String = "",
)
