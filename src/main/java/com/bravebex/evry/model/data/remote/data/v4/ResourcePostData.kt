/*
 * Holds a resource with id, title, type and required details; unlike ResourceData, its previewUrl
 * may be null while data may not.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class ResourcePostData(@SerializedName("id") val id: String,
                            @SerializedName("title") val title: String,
                            @SerializedName("previewUrl") val previewUrl: String?,
                            @SerializedName("type") val type: String,
                            @SerializedName("data") val data: ResourceDetailsData
)
