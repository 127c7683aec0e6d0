/*
 * Holds one resource read from JSON by Gson; stats, domain, details and social info are nested
 * objects of their own types that may be absent.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class ResourceData(@SerializedName("id") val id: String,
                        @SerializedName("title") val title: String,
                        @SerializedName("previewUrl") val previewUrl: String,
                        @SerializedName("type") val type: String,
                        @SerializedName("isNotSafe") val isNotSafe: Boolean,
                        @SerializedName("stats") val stats: ResourceStatsData?,
                        @SerializedName("domain") val domain: SourceDomainData?,
                        @SerializedName("createdTs") val createdTs: Long,
                        @SerializedName("data") val data: ResourceDetailsData?,
                        @SerializedName("socialData") val socialInfo: ResourceSocialInfoData?
)
