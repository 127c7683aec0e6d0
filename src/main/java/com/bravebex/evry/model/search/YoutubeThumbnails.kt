/*
 * Builds YouTube thumbnail image URLs from video watch links.
 */
package com.bravebex.evry.model.search

object YoutubeThumbnails {

    private const val IMG_DOMAIN = "https://img.youtube.com/vi/"

    fun getUrlFromLink(
        link: String,
        resolution: String = "mqdefault",
    ): String =
        IMG_DOMAIN + link.substringAfter("watch?v=", "") + "/$resolution.jpg"
}
