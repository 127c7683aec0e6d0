/*
 * Builds a UserEventData whose data field holds the subclass of BaseUserEventDetailsData chosen by
 * the event's type string.
 */
package com.bravebex.evry.model.data.remote.data

import com.bravebex.evry.model.data.UserEventType
import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventDetailsData
import com.bravebex.evry.model.data.remote.data.v4.UserEventData
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class UserEventDeserializer : JsonDeserializer<UserEventData> {

    /**
     * A separate plain Gson is used because deserializing UserEventData through the context would
     * call this deserializer again and recurse.
     */
    private val gson = GsonBuilder().create()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): UserEventData {
        val jsonObject = json.asJsonObject
        val userEventData = gson.fromJson(jsonObject, UserEventData::class.java)
        val eventTypeString = userEventData.type
        // The type string picks a UserEventType, whose clazz is then used to parse the details
        // object.
        val eventType = UserEventType.getTypeByKey(eventTypeString)
        val detailsClass = eventType.clazz
        // The type is written into the data object before parsing so the details class can read
        // it. This changes the incoming JSON tree in place.
        jsonObject.getAsJsonObject(KEY_DATA).apply {
            addProperty(KEY_TYPE, eventTypeString)
            val details = gson.fromJson(this, detailsClass) as BaseUserEventDetailsData
            userEventData.data = details
        }

        return userEventData
    }

    companion object {
        const val KEY_TYPE = "type"
        const val KEY_DATA = "data"
    }

}
