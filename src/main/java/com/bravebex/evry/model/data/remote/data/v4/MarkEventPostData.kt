/*
 * Request body carrying an event's isRead flag, which defaults to true.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class MarkEventPostData(
    @SerializedName("isRead")
    val isRead: Boolean = true
)
