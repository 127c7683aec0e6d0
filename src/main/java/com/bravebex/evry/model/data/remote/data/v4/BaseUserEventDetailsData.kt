/*
 * Gson model holding the JSON "type" field, which BaseUserEventWithResourceData inherits.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

open class BaseUserEventDetailsData(
    @SerializedName("type")
    val type: String = ""
)
