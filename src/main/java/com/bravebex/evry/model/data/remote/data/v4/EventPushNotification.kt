/*
 * Push notification payload that adds an event id to the inherited type field.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

class EventPushNotification(
    type: String,
    @SerializedName("eventId")
    val eventId: String
) : GenericPushNotification(type)
