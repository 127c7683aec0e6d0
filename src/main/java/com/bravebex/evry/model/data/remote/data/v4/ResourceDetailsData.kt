/*
 * Carries a resource's optional details, every field nullable, and sits under the data key of both
 * ResourceData and ResourcePostData.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ResourceDetailsData(@SerializedName("url") val url: String?,
                               @SerializedName("author") val author: String?,
                               @SerializedName("description") val description: String?,
                               @SerializedName("publicationDateTs") val publicationDateTs: Long?,
                               @SerializedName("videoMetatags") val videoMetatags: ArrayList<String>?,
                               @SerializedName("durationMs") val durationMs: Long?
)
