/*
 * Gson model of a deck, holding only its id and title.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class DeckData(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String
)
