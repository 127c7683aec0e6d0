/*
 * Carries one notification's links, text, event and profile ids, and event type.
 */
package com.bravebex.evry.notifications

import com.bravebex.evry.model.data.UserEventType

data class NotificationsMessageData (
        val previewUrl: String,
        val resourceId: String,
        val resourceUrl: String,
        val title: String,
        val body: String,
        val eventId: String,
        val profileId: String,
        val eventType: UserEventType
)
