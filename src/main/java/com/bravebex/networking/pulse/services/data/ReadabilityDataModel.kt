package com.bravebex.networking.pulse.services.data

/**
 * The readable form of a web page. status is the remote page's HTTP status, or 403 when the
 * page's domain refuses readability; without content only the status is set.
 */
data class ReadabilityDataModel(
    val title: String = "",
    val author: String = "",
    val imageUrl: String = "",
    val content: String = "",
    val status: Int
)
