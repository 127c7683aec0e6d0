/*
 * Gson model of one comment, linking to its parent and its replies by id string.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

/**
 * The JSON key createdTs is read into createdAt. reactionType is the only field declared nullable.
 */
data class CommentData (
    @SerializedName("id")
    val id: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("parentId")
    val parentId: String,
    @SerializedName("reactionType")
    val reactionType: String?,
    @SerializedName("user")
    val user: UserData,
    @SerializedName("createdTs")
    val createdAt: Long,
    @SerializedName("replyCount")
    val replyCount: Int,
    @SerializedName("replyIds")
    val replyIds: ArrayList<String>,
    @SerializedName("score")
    val score: Int,
    @SerializedName("socialData")
    val socialData: SocialData
)
