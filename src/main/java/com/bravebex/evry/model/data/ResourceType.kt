/*
 * String constants naming the two resource kinds, article and video.
 */
package com.bravebex.evry.model.data

object ResourceType {
    const val ARTICLE = "article"
    const val VIDEO = "video"
}
