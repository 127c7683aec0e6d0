/*
 * Gson model grouping sources under one domain, with every field nullable so absent JSON keys
 * parse.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "_id" maps to the id property here.
 */
data class SourceDomainData(
        @SerializedName("_id") val id: String?,
        @SerializedName("title") val title: String?,
        @SerializedName("domain") val domain: String?,
        @SerializedName("sources") val sources: List<SourceData>?,
        @SerializedName("notSafe") val notSafe: Boolean?
)
