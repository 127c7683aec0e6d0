/*
 * Builds SourceModel subclasses from JSON, choosing the class by the "type" field and, for
 * "bravebex", by whether "_id" is "feed". Every branch requires "_id" and first copies the shared
 * fields through parseFromJson. Bravebex sources then read a required "route" object into a
 * request, rss sources read rssUrl, and crawler sources read a required "crawling" object.
 */
package com.bravebex.networking.services.parsers

import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.FeedSourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import com.bravebex.networking.services.models.sources.UnspecifiedSourceModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SourceModelParser {
    @Throws(JSONException::class)
    fun parseSources(sourcesJson: JSONArray): ArrayList<SourceModel> {
        val sources = ArrayList<SourceModel>(10)
        for (i in 0 until sourcesJson.length()) {
            sources.add(parseSource(sourcesJson.getJSONObject(i)))
        }
        return ArrayList(sources)
    }

    @Throws(JSONException::class)
    fun parseSource(sourceJson: JSONObject): SourceModel = when (sourceJson.optString("type")) {
        "bravebex" -> when (val id = sourceJson.getString("_id")) {
            "feed" -> FeedSourceModel(
                id, sourceJson.optString("title")
            ).apply {
                parseFromJson(this, sourceJson)
                val contentJson = sourceJson.getJSONObject("route")
                contentRequest = parseContentRequest(contentJson)
            }
            else -> BravebexSourceModel(
                id, sourceJson.optString("title")
            ).apply {
                parseFromJson(this, sourceJson)
                val contentJson = sourceJson.getJSONObject("route")
                contentRequest = parseContentRequest(contentJson)
            }
        }
        "rss" -> TextSourceModel(
            sourceJson.getString("_id"),
            sourceJson.optString("title")
        ).apply {
            parseFromJson(this, sourceJson)
            rssUrl = sourceJson.optString("rssUrl", "")
        }
        "crawler" -> CrawlerSourceModel(
            sourceJson.getString("_id"),
            sourceJson.optString("title")
        ).apply {
            parseFromJson(this, sourceJson)
            val crawlingJson = sourceJson.getJSONObject("crawling")
            parseCrawlingData(this, crawlingJson)
        }
        else -> UnspecifiedSourceModel(
            sourceJson.getString("_id"),
            sourceJson.optString("title")
        ).apply { parseFromJson(this, sourceJson) }
    }

    private fun parseContentRequest(json: JSONObject): BravebexSourceModel.BravebexRequest {
        // "endpoint" is required and throws if absent; "query" is optional, and without it no
        // parameters are added here.
        return BravebexSourceModel.BravebexRequest(json.getString("endpoint")).apply {
            val queryJson = json.optJSONObject("query")
            if (queryJson != null) parseQueryParams(this, queryJson)
        }
    }
}
