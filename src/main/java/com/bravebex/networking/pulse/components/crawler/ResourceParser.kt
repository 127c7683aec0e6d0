/*
 * Turns scraped JSON into CrawlerResourceModel objects. parseScrapedResources walks an array and
 * hands each element to parseScrapedResource. That method reads title, description and icon,
 * HTML-encodes the first two, and builds the url part through parseUrlModel and parseStringList.
 * Elements that fail JSON parsing or lack a usable first url are logged and dropped, so the result
 * can be shorter than the input array.
 */
package com.bravebex.networking.pulse.components.crawler

import android.text.TextUtils
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.bravebex.networking.pulse.services.data.CrawlerUrlModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ResourceParser {
    const val TAG = "ResourceParser"
    const val KEY_TITLE = "title"
    const val KEY_DESCRIPTION = "description"
    const val KEY_ICON = "icon"
    const val KEY_URLS = "_urls"
    const val KEY_OTHER_URLS = "_others"

    /**
     * Missing title, description or icon become empty strings through optString, but a missing or
     * non-object "_urls" makes getJSONObject throw JSONException.
     */
    @Throws(JSONException::class, IllegalArgumentException::class)
    fun parseScrapedResource(obj: JSONObject) = CrawlerResourceModel(
        TextUtils.htmlEncode(obj.optString(KEY_TITLE)),
        TextUtils.htmlEncode(obj.optString(KEY_DESCRIPTION)),
        obj.optString(KEY_ICON),
        parseUrlModel(obj.getJSONObject(KEY_URLS))
    ).apply {
        // CrawlerUrlModel decides which url getFirstUrl returns; if it is null, empty or
        // whitespace-only, the whole resource is rejected.
        if (urls.getFirstUrl() == null || urls.getFirstUrl().isNullOrBlank()) {
            throw java.lang.IllegalArgumentException("Object hasn't valid url in contracted places")
        }
    }

    fun parseScrapedResources(jsonArray: JSONArray): List<CrawlerResourceModel> {
        var jsonObject: JSONObject
        var resourceModel: CrawlerResourceModel?
        val results = ArrayList<CrawlerResourceModel>()
        for (i in 0 until jsonArray.length()) {
            // Resetting on every pass keeps a failed element from adding the previous element's
            // model a second time.
            resourceModel = null
            try {
                jsonObject = jsonArray.getJSONObject(i)
                resourceModel = parseScrapedResource(jsonObject)
            } catch (e: JSONException) {
                FdLog.e(TAG, e)
            } catch (e: IllegalArgumentException) {
                // Objects without a valid URL are logged and skipped
                FdLog.e(TAG, e)
            }

            if (resourceModel != null) {
                results.add(resourceModel)
            }
        }

        return results
    }

    private fun parseUrlModel(json: JSONObject): CrawlerUrlModel {
        // The url object reuses the same title, description and icon keys, and "_others" becomes
        // an empty list when absent rather than null.
        val urlModel = CrawlerUrlModel(json.optString(KEY_TITLE), json.optString(KEY_DESCRIPTION), json.optString(KEY_ICON))
        urlModel.othersUrl = parseStringList(json.optJSONArray(KEY_OTHER_URLS))
        return urlModel
    }

    private fun parseStringList(array: JSONArray?): List<String> {
        val stringList = ArrayList<String>()
        if (array == null) {
            return stringList
        }

        val size = array.length()
        for (i in 0 until size) {
            // A JSONException raised here propagates through parseScrapedResource and drops the
            // whole resource in parseScrapedResources.
            val string = array.getString(i)
            stringList.add(string)
        }
        return stringList
    }
}
