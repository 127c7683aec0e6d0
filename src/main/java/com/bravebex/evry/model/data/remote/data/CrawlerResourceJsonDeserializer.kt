/*
 * Lets Gson build a CrawlerResourceModel through the shared ResourceParser, turning the Gson tree
 * into org.json form first.
 */
package com.bravebex.evry.model.data.remote.data

import com.bravebex.networking.pulse.components.crawler.ResourceParser
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import org.json.JSONObject
import java.lang.reflect.Type

class CrawlerResourceJsonDeserializer : JsonDeserializer<CrawlerResourceModel> {
    override fun deserialize(json: JsonElement?,
                    typeOfT: Type?,
                    context: JsonDeserializationContext?): CrawlerResourceModel {
        // The element is serialized back to text and parsed again as a JSONObject. A null element
        // becomes the text "null", which JSONObject rejects with a JSONException.
        return ResourceParser.parseScrapedResource(JSONObject(json.toString()))
    }

}
