/*
 * Carries one video search hit; only providerImage is mutable, and it defaults to null, so it can
 * be set after construction.
 */
package com.bravebex.evry.model.data.remote.data.result

data class VideoSearchResult(
        val title: String,
        val link: String,
        val duration: String,
        val previewUrl: String,
        val description: String,
        val publicationDate: String,
        var providerImage: Int? = null
)
