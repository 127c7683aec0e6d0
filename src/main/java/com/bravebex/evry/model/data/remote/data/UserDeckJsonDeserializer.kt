/*
 * Deserializes UserDeckModel through PulseParser, which needs auth data. Before each parse,
 * deserialize copies the token and profile from the sticky AuthenticatedEvent into fields, and the
 * parser reads them back through an IAuthDataProvider.
 */
package com.bravebex.evry.model.data.remote.data

import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.services.parsers.PulseParser
import com.bravebex.networking.services.subhandlers.IAuthDataProvider
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import org.json.JSONObject
import java.lang.reflect.Type

class UserDeckJsonDeserializer(
    val eventBus: IEventBus,
    resourceProvider: IDefaultDecksTitleResolver
) : JsonDeserializer<UserDeckModel> {

    /**
     * The anonymous provider reads token and profile only when the parser calls it. This is why it
     * can be built before those fields are initialized and still see the values deserialize
     * assigns later.
     */
    private val pulseParser = PulseParser(object: IAuthDataProvider {
        override fun getProvider(): ProfileItem? {
            return profile
        }

        override fun getToken(): String? {
            return token
        }
    }, resourceProvider)

    private var token: String? = null
    private var profile: ProfileItem? = null

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): UserDeckModel {
        // With no sticky AuthenticatedEvent, the token and profile keep the values from an earlier
        // call, or stay null if none has run yet.
        eventBus.getStickyEvent(AuthenticatedEvent::class.java)?.let { authenticatedEvent ->
            token = authenticatedEvent.bravebexToken
            profile = authenticatedEvent.profile
        }

        return pulseParser.parseUserDeck(JSONObject(json.toString()))
    }
}
