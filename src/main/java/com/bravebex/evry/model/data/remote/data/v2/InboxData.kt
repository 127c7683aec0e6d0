/*
 * Gson model of an inbox entry: a type string plus a payload whose shape is not fixed.
 */
package com.bravebex.evry.model.data.remote.data.v2

import com.google.gson.annotations.SerializedName

data class InboxData(
    @SerializedName("type")
    val type: String,
    @SerializedName("payload")
    val payload: Any
)
