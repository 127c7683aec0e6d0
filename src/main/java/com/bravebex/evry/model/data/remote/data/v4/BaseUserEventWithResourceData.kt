/*
 * Adds an optional, nullable "resource" object on top of the inherited "type" field.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

open class BaseUserEventWithResourceData(
    @SerializedName("resource")
    val resource: ResourceData? = null
) : BaseUserEventDetailsData()
