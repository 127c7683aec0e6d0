/*
 * Gson model of a source domain grouping its title, domain name, safety flag, icon and the
 * SourceModel entries under it.
 */
package com.bravebex.evry.model.data.remote.data.v2

import com.bravebex.networking.services.models.sources.SourceModel
import com.google.gson.annotations.SerializedName

data class SourceDomainData(
    @SerializedName("_id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("domain")
    val domain: String,
    @SerializedName("sources")
    val sources: List<SourceModel>,
    @SerializedName("notSafe")
    val notSafe: Boolean,
    @SerializedName("iconUrl")
    val iconUrl: String?,
)
