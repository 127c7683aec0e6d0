/*
 * Response model with a success flag, an id and an optional message.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class CommentResponseData (
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("id")
    val id: String,
    @SerializedName("message")
    val message: String?
)
