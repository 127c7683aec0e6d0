/*
 * Ties each push notification key to the payload class used to parse it, and only the event type
 * is declared.
 */
package com.bravebex.evry.model.data

import com.bravebex.evry.model.data.remote.data.v4.EventPushNotification
import com.bravebex.evry.model.data.remote.data.v4.GenericPushNotification

enum class PushNotificationType(val key: String, val clazz: Class<out GenericPushNotification>) {

    EVENT("event", EventPushNotification::class.java);

    companion object {

        /**
         * Throws NoSuchElementException when no constant has the given key.
         */
        fun getTypeByKey(key: String): PushNotificationType {
            return values().first { it.key == key }
        }
    }
}
