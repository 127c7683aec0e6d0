/*
 * Gson model of a content source: its icon URL, title and type string.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class SourceData(
        @SerializedName("iconUrl") val iconUrl: String,
        @SerializedName("title") val title: String,
        @SerializedName("type") val type: String
)
