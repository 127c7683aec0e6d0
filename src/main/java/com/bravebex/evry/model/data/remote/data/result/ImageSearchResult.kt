/*
 * Holds one parsed image search hit.
 */
package com.bravebex.evry.model.data.remote.data.result

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the short JSON keys ou, pt, rh and ru onto these fields; only id is mutable.
 */
data class ImageSearchResult(
        @SerializedName("id")
        var id: String,
        @SerializedName("ou")
        val previewUrl: String,
        @SerializedName("pt")
        val title: String,
        @SerializedName("rh")
        val description: String,
        @SerializedName("ru")
        val link: String
)
