package com.bravebex.remote.services.data

import android.os.Bundle
import android.text.TextUtils
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.models.sources.SourceModel
import java.util.Locale

/**
 * One video as a list request gives it (server or provider), before it becomes a ResourceModel.
 */
class RemoteVideoItemDescription {
    var id = ""
    var type = ""
    var title = ""
    var description = ""
    var icon = ""
    var ownerFacebookId: String? = null
    var myReaction = ""

    var viewCount = 0
    var commentCount = 0
    var reactionCount = 0
    var totalConnectionCount = 0
    var reactionsAmounts = intArrayOf()

    var created = 0L
    var duration = 0L

    var isBookmarkedByMe = false

    var source: SourceModel? = null
    var comments: List<CommentModel> = emptyList()
    var connections: List<ProfileItem> = emptyList()
    var metaTags: List<String> = emptyList()

    var payloads: Bundle = Bundle()

    /**
     * Joins type and id as "type:id"; an empty type becomes "unknown".
     */
    fun getSchemeId(): String {
        return String.format(
            Locale.ENGLISH, "%s:%s",
            if (TextUtils.isEmpty(type)) "unknown" else type,
            id
        )
    }

    /**
     * Splits at the first ':'; input without ':' throws.
     */
    fun setSchemeId(schemeId: String) {
        val typeDivider = schemeId.indexOf(':')
        type = schemeId.substring(0, typeDivider)
        id = schemeId.substring(typeDivider + 1)
    }
}
