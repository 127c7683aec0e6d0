/*
 * Lets Gson produce SourceModel values by delegating to SourceModelParser, after converting the
 * Gson element into an org.json object.
 */
package com.bravebex.evry.model.data.remote.data

import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.parsers.SourceModelParser
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import org.json.JSONObject
import java.lang.reflect.Type

class SourceJsonDeserializer : JsonDeserializer<SourceModel> {

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): SourceModel {
        // A null element turns into the text "null", and the JSONObject constructor then throws.
        return SourceModelParser.parseSource(JSONObject(json.toString()))
    }
}
