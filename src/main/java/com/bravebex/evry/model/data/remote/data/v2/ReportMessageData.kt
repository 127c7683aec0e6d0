/*
 * Wraps a single report message, serialized under the JSON key message.
 */
package com.bravebex.evry.model.data.remote.data.v2

import com.google.gson.annotations.SerializedName

data class ReportMessageData(
    @SerializedName("message")
    val message: String
)
