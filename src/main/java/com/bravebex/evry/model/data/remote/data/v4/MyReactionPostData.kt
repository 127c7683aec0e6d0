/*
 * Request body carrying a single reaction type string.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class MyReactionPostData(
    @SerializedName("reactionType")
    val reactionType: String
)
