/*
 * Gson model for a reaction event, keeping JSON "reactionType" as a raw string with no checks.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class UserEventReactionData(
    @SerializedName("reactionType")
    val reactionType: String
) : BaseUserEventWithResourceData()
