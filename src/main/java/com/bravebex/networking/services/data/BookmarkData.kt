/*
 * Holds one bookmarked resource as mutable fields that start empty, zero or false, with a payload
 * bundle and an optional source. The only logic converts between the separate type and id fields
 * and a single "type:id" scheme string.
 */
package com.bravebex.networking.services.data

import android.os.Bundle
import android.text.TextUtils

import com.bravebex.networking.services.models.sources.SourceModel

import java.util.Locale

class BookmarkData {
    var id = ""
    var type = ""
    var resourceType = ""
    var title = ""
    var description = ""
    var url = ""
    var icon = ""
    var author = ""
    var ownerFacebookId = ""

    var metaTags = arrayOf<String>()
    var publicationDate = 0L
    var duration = 0L
    var created = 0L

    var commentCount = 0
    var viewCount = 0
    var reactionCount = 0
    var reactionsAmounts = intArrayOf()
    var reactionTag = ""

    var score = 0
    var notSafe = false
    var isBookmarked = false

    var source: SourceModel? = null

    var payloads: Bundle = Bundle()

    /**
     * Joins type and id with a colon and substitutes "unknown" for an empty type, so type "video"
     * with id "42" gives "video:42", and an empty type gives "unknown:42".
     */
    fun getSchemeId(): String {
        return String.format(
            Locale.ENGLISH, "%s:%s",
            if (TextUtils.isEmpty(type)) "unknown" else type,
            id
        )
    }

    /**
     * Splits at the first colon, so "video:a:b" sets type "video" and id "a:b". With no colon,
     * indexOf returns -1 and substring throws.
     */
    fun setSchemeId(schemeId: String) {
        val typeDivider = schemeId.indexOf(':')
        type = schemeId.substring(0, typeDivider)
        id = schemeId.substring(typeDivider + 1)
    }

}
