/*
 * Gson model of a comment event, wrapping one CommentData object.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class UserEventCommentData(
        @SerializedName("comment") val comment: CommentData
)
	: BaseUserEventWithResourceData()
