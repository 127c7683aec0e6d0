/*
 * Links each user event key in incoming data to the details class that holds that event's payload,
 * so a reader can look up a type by key and then parse into its class. Lookup never fails: any key
 * not listed falls back to EMPTY, which uses the base details class. Keys must stay distinct,
 * because lookup takes the first match.
 */
package com.bravebex.evry.model.data

import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventDetailsData
import com.bravebex.evry.model.data.remote.data.v4.UserEventAchievementData
import com.bravebex.evry.model.data.remote.data.v4.UserEventCommentData
import com.bravebex.evry.model.data.remote.data.v4.UserEventDeckStatusChangeData
import com.bravebex.evry.model.data.remote.data.v4.UserEventFollowerData
import com.bravebex.evry.model.data.remote.data.v4.UserEventFriendshipData
import com.bravebex.evry.model.data.remote.data.v4.UserEventReactionData
import com.bravebex.evry.model.data.remote.data.v4.UserEventResourceWatchData

enum class UserEventType(
        val key: String,
        val clazz: Class<out BaseUserEventDetailsData>
) {
    EMPTY(
            "empty",
            BaseUserEventDetailsData::class.java
    ),
    COMMENT(
            "comment",
            UserEventCommentData::class.java
    ),
    /**
     * MENTION reuses the comment payload class, so both keys parse into the same shape.
     */
    MENTION(
            "mention",
            UserEventCommentData::class.java
    ),
    FOLLOWER(
            "follower",
            UserEventFollowerData::class.java
    ),
    REACTION(
            "reaction",
            UserEventReactionData::class.java
    ),
    DECK_STATUS_CHANGE(
            "deckStatusChange",
            UserEventDeckStatusChangeData::class.java
    ),
    ACHIEVEMENT(
            "achievement",
            UserEventAchievementData::class.java
    ),
    FRIENDSHIP(
            "friendship",
            UserEventFriendshipData::class.java
    ),
    RESOURCE_WATCH(
            "resourceWatch",
            UserEventResourceWatchData::class.java
    ),
    ;

    companion object {

        /**
         * For example, "comment" gives COMMENT, while an unlisted key such as "poll" gives EMPTY
         * rather than throwing.
         */
        fun getTypeByKey(key: String): UserEventType = values().firstOrNull { it.key == key } ?: EMPTY
    }
}
