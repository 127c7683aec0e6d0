/*
 * Turns a suggestion response shaped as a JSON array into a SuggestionsListWrapper, using only the
 * array at index 1.
 */
package com.bravebex.evry.model.data.remote.data

import com.bravebex.flat.models.SuggestionModel
import com.bravebex.flat.models.SuggestionsListWrapper
import com.bravebex.flat.utils.UrlUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import org.json.JSONArray
import java.lang.reflect.Type

class SuggestionsModelJsonDeserializer : JsonDeserializer<SuggestionsListWrapper> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SuggestionsListWrapper {
        val suggestionsList = arrayListOf<SuggestionModel>()
        // The top level must be an array whose element at index 1 is an array of strings;
        // otherwise org.json throws a JSONException.
        val suggestionsJsonArray = JSONArray(json.toString())
        val suggestionsItemsJsonArray = suggestionsJsonArray.getJSONArray(1)

        val itemsCount = suggestionsItemsJsonArray.length()
        for (i in 0 until itemsCount) {
            val field = suggestionsItemsJsonArray.getString(i)
            val sanitizedValue = field.trim()
            // Each entry is trimmed, and the trimmed text serves as both the label and the input
            // to sanitizeUrl. For example, ["q", [" foo "]] yields one SuggestionModel built from
            // "foo" and sanitizeUrl("foo").
            val sanitizedUrl = UrlUtils.sanitizeUrl(sanitizedValue)
            suggestionsList.add(SuggestionModel(sanitizedValue, sanitizedUrl))
        }

        return SuggestionsListWrapper(suggestionsList)
    }
}
