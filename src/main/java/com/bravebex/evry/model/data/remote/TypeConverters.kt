/*
 * Maps remote API data objects into local entity types, with one convert overload for each source
 * type. Nested data goes through other overloads: a comment embeds a converted user, and an event
 * embeds a converted creator. Comment scores and resource reaction counts are adjusted so that the
 * current user's own vote or reaction is taken out.
 */
package com.bravebex.evry.model.data.remote

import android.util.ArrayMap

import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.CommentDeliveryStatus
import com.bravebex.evry.model.data.local.entity.Resource
import com.bravebex.evry.model.data.local.entity.ResourceDetails
import com.bravebex.evry.model.data.local.entity.ResourceSocialInfo
import com.bravebex.evry.model.data.local.entity.ResourceStats
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.local.entity.UserV2
import com.bravebex.evry.model.data.remote.data.v2.ProfileData
import com.bravebex.evry.model.data.remote.data.v2.UserV2Data
import com.bravebex.evry.model.data.remote.data.v4.CommentData
import com.bravebex.evry.model.data.remote.data.v4.ResourceData
import com.bravebex.evry.model.data.remote.data.v4.ResourceDetailsData
import com.bravebex.evry.model.data.remote.data.v4.ResourceSocialInfoData
import com.bravebex.evry.model.data.remote.data.v4.ResourceStatsData
import com.bravebex.evry.model.data.remote.data.v4.UserData
import com.bravebex.evry.model.data.remote.data.v4.UserEventData
import com.bravebex.networking.data.SocialResources

object TypeConverters {

    /**
     * A remote comment is always stored as SENT. Its createdAt is multiplied by 1000, so 1,700
     * becomes 1,700,000, and its score passes through adjustScore.
     */
    fun convert(value: CommentData) = Comment(value.id, value.text, value.parentId,
            value.reactionType, convert(value.user), value.createdAt * 1000, value.replyCount,
            value.replyIds, CommentDeliveryStatus.SENT, adjustScore(value), value.socialData.myVote)

    fun convert(value: ResourceData): Resource {
        return Resource(id = value.id, title = value.title, previewUrl = value.previewUrl,
                type = value.type, isNotSafe = value.isNotSafe, createdTs = value.createdTs)
    }

    fun convert(resourceId: String, value: ResourceDetailsData, type: String): ResourceDetails {
        // An article takes its url, or an empty string when that is null. A video builds its URL
        // from the resource id through SocialResources. Any other type, such as "podcast", throws
        // IllegalStateException.
        val providerUrl = when (type) {
            "article" -> value.url ?: ""
            "video" -> SocialResources.getProviderUrl(resourceId, "")
            else -> throw IllegalStateException("Unsupported resource type: $type")
        }
        return ResourceDetails(resourceId, providerUrl, value.author, value.description, value.publicationDateTs,
                value.videoMetatags, value.durationMs)
    }

    fun convert(resourceId: String, value: ResourceStatsData, myReaction: String?): ResourceStats {
        // A missing reactions map becomes an empty ArrayMap. Otherwise the map from value is the
        // one edited below, so value sees the change too.
        val reactions = value.reactions ?: ArrayMap()
        if (myReaction != null) {
            // Takes the user's own reaction out of its count, e.g. {like=5} with myReaction like
            // gives {like=4}. A count of 0 or a missing key is left as is.
            reactions[myReaction]?.takeIf { it > 0 }?.let { reactions.put(myReaction, it - 1) }
        }
        return ResourceStats(resourceId, value.reactionCount, value.viewCount, value.commentCount, reactions)
    }

    fun convert(resourceId: String, value: ResourceSocialInfoData) =
            ResourceSocialInfo(resourceId, value.myReaction, value.myTags ?: arrayListOf())

    /**
     * The achievements are copied into a new ArrayList for the entity.
     */
    fun convert(value: UserData) =
            User(value.id, value.displayName, ArrayList(value.achievements))

    /**
     * The User built here always has an empty achievements list.
     */
    fun convert(userData: UserV2Data) = User(userData.id, userData.displayName, arrayListOf())

    fun convert(userEventData: UserEventData) = UserEvent(userEventData.id, userEventData.type,
            userEventData.createdAt, convert(userEventData.creator), userEventData.data, userEventData.isRead)

    fun convert(profileV2Data: ProfileData): UserV2 = UserV2(
            profileV2Data.id,
            profileV2Data.username,
            profileV2Data.connectionCount,
            profileV2Data.reactionsCount,
            profileV2Data.isTopFriend,
            profileV2Data.reactionsAmount,
            profileV2Data.isFollower,
            profileV2Data.isFollowing,
            profileV2Data.isVoyager
    )

    // Removes the user's own vote from the score
    private fun adjustScore(data: CommentData): Int {
        return with(data) {
            // E.g. a score of 10 with myVote upvote gives 9 and with downvote gives 11. Any other
            // value, null included, leaves 10.
            score - when (socialData.myVote) {
                "upvote" -> 1
                "downvote" -> -1
                else -> 0
            }
        }
    }
}
