/*
 * Holds the helpers the source parser applies to each model and request: copying common fields
 * with empty or false defaults, sorting a query object into plain and composite parameters, and
 * reading crawler settings. The JvmName annotation fixes the JVM class name of these top-level
 * functions.
 */
@file:JvmName("SourceModelParserKt")

package com.bravebex.networking.services.parsers

import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import org.json.JSONArray
import org.json.JSONObject

internal fun parseFromJson(model: SourceModel, json: JSONObject) {
    model.image = json.optString("iconUrl", "")
    model.url = json.optString("url", "")
    model.description = json.optString("description", "")
    model.notSafe = json.optBoolean("notSafe", false)
}

internal fun parseQueryParams(request: BravebexSourceModel.BravebexRequest, json: JSONObject) {
    val keys = json.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        var processed = false
        // A key whose value is an array is stored as a composite parameter; any other value is
        // stored as a plain string under the same key.
        val compositeJson = json.optJSONArray(key)
        if (compositeJson != null) {
            parseCompositeParam(request, key, compositeJson)
            processed = true
        }
        if (!processed) {
            val stringParam = json.optString(key, null)
            if (stringParam != null) {
                request.plainQueryParams[key] = stringParam
            }
        }
    }
}

internal fun parseCompositeParam(
    request: BravebexSourceModel.BravebexRequest,
    key: String,
    json: JSONArray
) {
    // Each object element adds a field-to-value pair under key; elements without "field" are
    // skipped, a missing "value" is stored as an empty string, and a repeated field overwrites the
    // earlier value.
    for (j in 0 until json.length()) {
        val queryParam = json.optJSONObject(j)
        if (queryParam != null) {
            val field = queryParam.optString("field", null)
            if (field != null) {
                request.compositeQueryParams.getOrPut(key) { HashMap() }[field] =
                    queryParam.optString("value")
            }
        }
    }
}

internal fun parseCrawlingData(model: CrawlerSourceModel, json: JSONObject) {
    model.crawlingUrl = json.getString("url")
    // "url" and "schema" are required and throw if absent; the schema array is kept as its JSON
    // text rather than as parsed objects.
    model.crawlingSchema = json.getJSONArray("schema").toString()
    model.requiresAuth = json.optBoolean("requiresAuth")
}
