/*
 * Gson model of a deck status change event: the deck, its status, a reason and a timestamp read
 * from "dateTs", used as event details.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class UserEventDeckStatusChangeData(
        @SerializedName("deck") val deck: DeckData,
        @SerializedName("status") val status: String,
        @SerializedName("reason") val reason: String,
        @SerializedName("dateTs") val dateTs: Long
)
	: BaseUserEventDetailsData()
