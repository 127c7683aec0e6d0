/*
 * Request body with comment text, an optional reaction type and a position in milliseconds.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class CommentPostData(
    @SerializedName("text")
    val text: String,
    @SerializedName("reactionType")
    val reactionType: String?,
    @SerializedName("positionMs")
    val positionMs: Long
)
