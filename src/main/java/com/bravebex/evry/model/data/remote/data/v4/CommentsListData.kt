/*
 * Comment list in normalized form: the first-level ids are kept as a list, and the comments are
 * kept in a map keyed by id.
 */
package com.bravebex.evry.model.data.remote.data.v4

import android.util.ArrayMap
import com.google.gson.annotations.SerializedName

data class CommentsListData(
    @SerializedName("firstLevelIds")
    val firstLevelIds: ArrayList<String>,
    @SerializedName("commentsById")
    val commentsById: ArrayMap<String, CommentData>,
    @SerializedName("parentId")
    val parentId: String?
)
