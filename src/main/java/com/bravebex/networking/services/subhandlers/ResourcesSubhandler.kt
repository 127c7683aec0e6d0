/*
 * Runs the social-resource requests on behalf of a request dispatcher: listing resources, listing
 * resources a user reacted to, posting an action on a resource, reporting a resource and sending
 * app feedback. Each handler reads its inputs from the request's Bundle, builds a URL (by hand
 * with Uri and Tools.fetchData, or through ApiRequestBuilder), then parses the body. Every handler
 * except feedback posts its outcome on the shared event bus, tagged with the caller's request
 * identity. Feedback only logs its result. Exceptions are caught inside each handler and become a
 * failed event or a log line, so handle itself does not throw from them.
 */
package com.bravebex.networking.services.subhandlers

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialReactionsEvent
import com.bravebex.networking.events.SocialReportResourceEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialResourcesEvent
import com.bravebex.networking.events.SocialSendResourceResultEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.ResourceItem
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.Tools
import com.bravebex.networking.utils.JsonUtils
import com.bravebex.networking.utils.ServerTimeUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList

// Event states posted by this handler: 0 started, 1 success, 2 failure, 3 unauthorized.
class ResourcesSubhandler(
        val eventBus: IEventBus,
        tokenProvider: IAuthDataProvider,
        private val networkConfig: INetworkConfiguration,
        private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {
    companion object {
        /**
         * Logging tag shared by every log call in this class; it is the fully qualified class
         * name.
         */
        val TAG = ResourcesSubhandler::class.java.name
    }

    /**
     * The request kinds this subhandler accepts, matching the five branches in handle; the getter
     * builds a new list on each access.
     */
    override val identitiesCanHandle: List<Int>
        get() = listOf(
                SocialRequestEvent.REQUEST_RESOURCES,
                SocialRequestEvent.REQUEST_SEND_RESOURCE,
                SocialRequestEvent.REQUEST_REPORT_RESOURCE,
                SocialRequestEvent.REQUEST_REACTED_RESOURCES,
                SocialRequestEvent.REQUEST_FEEDBACK
        )

    /**
     * Routes on requestMean; a value outside these five branches is ignored without any event
     * being posted.
     */
    override fun handle(event: SocialRequestEvent) {
        val data = event.bundle
        when (event.requestMean) {
            SocialRequestEvent.REQUEST_RESOURCES -> requestResources(data, event.requestIdentity)
            SocialRequestEvent.REQUEST_REACTED_RESOURCES -> requestReactedResources(data, event.requestIdentity)
            SocialRequestEvent.REQUEST_SEND_RESOURCE -> sendResource(data, event.requestIdentity)
            // Feedback takes no identity because it posts no result event.
            SocialRequestEvent.REQUEST_FEEDBACK -> sendFeedback(data)
            SocialRequestEvent.REQUEST_REPORT_RESOURCE -> reportResource(data, event.requestIdentity)
        }
    }

    /**
     * Fire-and-forget POST: no loading or result event is posted, and a failure is only logged.
     */
    private fun sendFeedback(parameters: Bundle) {
        FdLog.d(TAG, "requestFeedback")
        val profileToken = this.token
        val message = parameters.getString("message", null)
        // A rating of -1 is the "not supplied" marker; only values of zero or more are sent.
        val rating = parameters.getInt("rating", -1)
        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            // The bearer header is added only when a token exists, so feedback can be sent
            // anonymously.
            if (!TextUtils.isEmpty(profileToken)) {
                headers.putString("Authorization", "Bearer $profileToken")
            }
            val url = buildFeedbackUrl()
            val jsonPayload = JSONObject()
            if (rating >= 0) {
                jsonPayload.put("rating", rating)
            }
            if (!TextUtils.isEmpty(message)) {
                jsonPayload.put("message", message)
            }
            val jsonPayloadString = jsonPayload.toString()
            FdLog.d(TAG, "requestFeedback, url: $url  jsonPayloads: $jsonPayloadString")
            // The response is only logged, not parsed, so the server's verdict never reaches the
            // caller.
            val queryResult = Tools.fetchData(url, jsonPayloadString, headers, "POST")
            if (queryResult != null && !TextUtils.isEmpty(queryResult.data)) {
                FdLog.d(TAG, "requestFeedback: $queryResult")
            }
        } catch (ex: Exception) {
            FdLog.e(TAG, ex)
        }

    }

    /**
     * Posts a loading event, fetches one page of resources, then always posts a second event:
     * loaded with the parsed items and total count, or failed.
     */
    private fun requestResources(parameters: Bundle, identity: Int) {
        FdLog.d(TAG, "requestResources")
        val profileToken = this.token
        FdLog.d(TAG, "requestResources,  profileToken: ${if (TextUtils.isEmpty(profileToken)) "none" else "***"}")
        val sort = parameters.getString("sort", null)
        val fields = parameters.getString("fields", null)
        val filter = parameters.getString("filter", null)
        val query = parameters.getString("query", null)
        val page = parameters.getInt("page", -1)
        val perPage = parameters.getInt("per_page", -1)
        // The caller sees the loading state before any network work starts.
        eventBus.post(SocialResourcesEvent(identity, SocialBaseEvent.STATUS_LOADING, parameters))
        var serverTimeShift: Long = 0
        var totalCount = 0
        var items: ArrayList<ResourceItem>? = null
        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            if (!TextUtils.isEmpty(profileToken)) {
                headers.putString("Authorization", "Bearer $profileToken")
            }
            val url = buildResourcesUrl(sort, fields, filter, page, perPage, query)
            FdLog.d(TAG, "requestResources, url: $url")
            val queryResult = Tools.fetchData(url, null, headers)
            if (queryResult != null && !TextUtils.isEmpty(queryResult.data)) {
                // The local clock is read after the response arrives, so the shift also absorbs
                // the request's round-trip time.
                val logicRequestTime = System.currentTimeMillis()
                val serverTime = ServerTimeUtils.getCurrentServerTime(queryResult)
                // Positive when the server clock runs ahead: server 1,000,500 ms and local
                // 1,000,000 ms give a shift of 500.
                serverTimeShift = serverTime - logicRequestTime
                // A missing header yields 0; a non-numeric value throws NumberFormatException,
                // which is caught below, leaving items null and the event failed.
                totalCount = queryResult.getHeaderValue("X-Total-Count")?.let { Integer.valueOf(it) } ?: 0
                FdLog.d(TAG, "requestResources: ${queryResult.data}")
                items = parseResources(queryResult.data, serverTimeShift)
            }
        } catch (ex: Exception) {
            FdLog.e(TAG, ex)
        }
        // The state depends only on whether parsing produced a list, so an empty list still counts
        // as loaded.
        val eventState = if (items != null)
            SocialBaseEvent.STATUS_LOADED
        else
            SocialBaseEvent.STATUS_FAILED
        eventBus.post(SocialResourcesEvent(identity, eventState, parameters, items, totalCount))
    }

    /**
     * Same loading-then-result pattern as requestResources, but for one user's reactions and built
     * with ApiRequestBuilder; the path is resources/reacted-by/{id}.
     */
    private fun requestReactedResources(parameters: Bundle, identity: Int) {
        FdLog.d(TAG, "requestReactedResources")
        val profileToken = this.token
        FdLog.d(TAG, "requestReactedResources,  profileToken: ${if (TextUtils.isEmpty(profileToken)) "none" else "***"}")
        // With no userId the literal path segment "me" is used.
        val id = parameters.getString("userId", "me")
        val sortDefault = "-reaction.created"
        val sort = parameters.getString("sort", sortDefault)
        // The field list used when the caller gives none; it requests the nested source, reaction
        // and connections data that parseReactedResources reads.
        val defaultFields = "icon," +
                "title," +
                "duration," +
                "metaTags," +
                "viewCount," +
                "reactionCount," +
                "created_ts," +
                "totalConnectionCount," +
                "details," +
                "count," +
                "myReaction," +
                "isBookmarkedByMe," +
                "ownerFacebookId," +
                "description," +
                "url," +
                "author," +
                "pubDate," +
                "type," +
                "notSafe," +
                "source._id," +
                "source.title," +
                "source.iconUrl," +
                "source.type," +
                "source.notSafe," +
                "source.rssUrl," +
                "reaction.type," +
                "reaction.user," +
                "reaction.created," +
                "reaction.created_ts," +
                "connections.username," +
                "connections.firstName," +
                "connections.lastName"
        // Bundle.getString with a default returns the default only when the key is absent or its
        // value is null, so a caller can still pass an empty string.
        val fields = parameters.getString("fields", defaultFields)
        val filter = parameters.getString("filter", null)
        val page = parameters.getInt("page", -1)
        val perPage = parameters.getInt("per_page", -1)
        eventBus.post(SocialReactionsEvent(
                identity,
                SocialBaseEvent.STATUS_LOADING,
                parameters))
        var serverTimeShift: Long = 0
        var totalCount = 0
        var items: ArrayList<ResourceItem>? = null
        try {
            val queryResult = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("resources")
                    .forResource("reacted-by")
                    .forResource(id)
                    .withOptionalParameter("filter", filter)
                    .withOptionalParameter("fields", fields)
                    .withOptionalParameter("sort", sort)
                    .withOptionalParameter("page", page.toString())
                    .withOptionalParameter("per_page", perPage.toString())
                    .apply {
                        // The !! below relies on this emptiness check, which also rules out null.
                        if (!TextUtils.isEmpty(profileToken)) {
                            withUserToken(profileToken!!)
                        }
                    }
                    .execute()
            // On a non-success or empty response items stays null, so the failed event is posted.
            if (queryResult.successWithContent()) {
                val logicRequestTime = System.currentTimeMillis()
                val serverTime = ServerTimeUtils.getCurrentServerTime(queryResult)
                totalCount = queryResult.getHeaderValue("X-Total-Count")?.let { Integer.valueOf(it) } ?: 0
                serverTimeShift = serverTime - logicRequestTime
                FdLog.d(TAG, "requestReactedResources: ${queryResult.responseText}")
                // parseReactedResources throws on a malformed body, so items stays null and this
                // path posts state 2 in that case.
                items = parseReactedResources(queryResult.responseText, serverTimeShift)
            }
        } catch (ex: Exception) {
            FdLog.e(TAG, ex)
        }
        val eventState = if (items != null)
            SocialBaseEvent.STATUS_LOADED
        else
            SocialBaseEvent.STATUS_FAILED
        eventBus.post(SocialReactionsEvent(identity, eventState, parameters, items, totalCount))
    }

    /**
     * Posts an action named by type for one resource, with optional payload fields, and reports
     * loaded only when the server's reply parses as a success.
     */
    private fun sendResource(parameters: Bundle, identity: Int) {
        FdLog.d(TAG, "requestSendResource")
        val url: String?
        val profileToken = token
        val resourceId = parameters.getString("resourceid", null)
        val type = parameters.getString("type", null)
        val allowUnauthorized = parameters.getBoolean("allowUnauthorized", false)
        // The payload bundle is optional; when it exists, the resource id is added to it under
        // "uid".
        val payloads = if (parameters.containsKey("payloads")) parameters.getBundle("payloads") else null
        FdLog.d(TAG, "requestSendResource, resourceId: $resourceId profileToken: ${if (TextUtils.isEmpty(profileToken)) "none" else "***"} method: POST")
        // This runs before the checks below, so the payload gains "uid" even when the request is
        // rejected.
        payloads?.putString("uid", resourceId)
        // Authorization is checked before the inputs, so an anonymous request with a missing id
        // reports not-authorized rather than failed. Neither early exit posts a loading event
        // first.
        if (!allowUnauthorized && TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialSendResourceResultEvent(identity, SocialBaseEvent.STATUS_NOT_AUTHORIZED, parameters))
            return
        }
        // Both path segments are required. This check is what makes the !! on resourceId and type
        // in the URL step hold.
        if (TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(type)) {
            eventBus.post(SocialSendResourceResultEvent(identity, SocialBaseEvent.STATUS_FAILED, parameters))
            return
        }
        eventBus.post(SocialSendResourceResultEvent(identity, SocialBaseEvent.STATUS_LOADING, parameters))
        var isSent = false

        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            if (!TextUtils.isEmpty(profileToken)) {
                headers.putString("Authorization", "Bearer $profileToken")
            }
            // Gives rootUrl/resources/{resourceId}/{type}, for example .../resources/abc/like for
            // id "abc" and type "like".
            url = buildResourceUrl(resourceId!!, type!!)
            val jsonPayloads = JsonUtils.serializeToJson(payloads)
            FdLog.d(TAG, "requestSendResource, url: $url  jsonPayloads: $jsonPayloads")
            val queryResult = Tools.fetchData(url, jsonPayloads, headers, "POST")
            if (queryResult != null && !TextUtils.isEmpty(queryResult.data)) {
                FdLog.d(TAG, "requestSendResource: $queryResult")
                // An empty or missing body leaves isSent false, so the result is failed even if
                // the HTTP call went through.
                isSent = parseActionResult(queryResult.data)
            }
        } catch (ex: Exception) {
            FdLog.e(TAG, ex)
        }

        val eventState = if (isSent)
            SocialBaseEvent.STATUS_LOADED
        else
            SocialBaseEvent.STATUS_FAILED
        eventBus.post(SocialSendResourceResultEvent(identity, eventState, parameters))
    }

    /**
     * Reports abuse on one resource via POST resources/{id}/abuse. Only a missing id fails before
     * the loading event.
     */
    private fun reportResource(parameters: Bundle, identity: Int) {
        val resourceId = parameters.getString("resourceid")
        if (TextUtils.isEmpty(resourceId)) {
            // This early failure event carries no parameters, unlike the final event below.
            eventBus.post(SocialReportResourceEvent(identity, SocialBaseEvent.STATUS_FAILED))
            return
        }
        eventBus.post(SocialReportResourceEvent(identity, SocialBaseEvent.STATUS_LOADING))
        var isSent = false
        try {
            // The token is passed as it is, with no emptiness check as in the other handlers.
            val result = ApiRequestBuilder
                    .create(networkConfig, fetcher)
                    .forResource("resources")
                    .forResource(resourceId!!)
                    .forResource("abuse")
                    .withUserToken(token)
                    .verb("POST")
                    .execute()
            if (result.successWithContent()) {
                isSent = parseActionResult(result.responseText)
            } else {
                FdLog.e(TAG, "report request failed")
            }
        } catch (e: Exception) {
            // Exceptions are logged at debug level with the id; isSent stays false, so the failed
            // state follows.
            FdLog.d(TAG, String.format("report request for resource %s", resourceId), e)
        }
        val eventState = when (isSent) {
            true -> SocialBaseEvent.STATUS_LOADED
            else -> SocialBaseEvent.STATUS_FAILED
        }
        eventBus.post(SocialReportResourceEvent(identity, eventState, parameters))
    }

    /**
     * Turns a JSON array of reacted resources into ResourceItems. A body that is not an array is
     * rethrown, while a bad element is logged and skipped, so the list can be shorter than the
     * array.
     */
    private fun parseReactedResources(jsonText: String, serverTimeShift: Long): ArrayList<ResourceItem> {
        val array = ArrayList<ResourceItem>()
        try {
            val jsonArray = JSONArray(jsonText)
            for (i in 0 until jsonArray.length()) {
                try {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val resourceItem = ResourceItem()
                    // created_ts is in seconds on the server clock. A value of 2000 becomes
                    // 2,000,000 ms, and with a 500 ms shift it is stored as 1,999,500 ms local
                    // time.
                    var epochTime = jsonObject.optLong("created_ts") * 1000
                    // A missing or zero timestamp falls back to the current local time instead of
                    // the epoch.
                    if(epochTime == 0L)
                        epochTime = System.currentTimeMillis()
                    else
                        epochTime -= serverTimeShift
                    resourceItem.created = epochTime
                    // These keys are left out of the generic copy because they are added back
                    // below as typed values: a string array, a profile list, a nested bundle and
                    // longs.
                    val excludeKeys = arrayOf("metaTags", "connections", "reaction", "count", "duration", "pubDate")
                    val payload = Tools.fromJson(jsonObject, excludeKeys)
                    var nestedArray = jsonObject.optJSONArray("metaTags")
                    if (nestedArray != null) {
                        val metaTags = parseStringList(nestedArray)
                        payload.putStringArray("metaTags", metaTags.toTypedArray())
                    }
                    nestedArray = jsonObject.optJSONArray("connections")
                    if (nestedArray != null) {
                        val profiles = parseProfiles(nestedArray)
                        payload.putParcelableArrayList("connections", profiles)
                    }
                    // optJSONObject returns null when "count" is absent or not an object, and that
                    // null goes straight to Tools.fromJson.
                    val countJsonObject = jsonObject.optJSONObject("count")
                    val countBundle = Tools.fromJson(countJsonObject, arrayOf())
                    payload.putBundle("count", countBundle)
                    // optLong gives 0 when the key is missing or not numeric, so duration and
                    // pubDate are always present in the payload.
                    payload.putLong("duration", jsonObject.optLong("duration"))
                    payload.putLong("pubDate", jsonObject.optLong("pubDate"))
                    resourceItem.payload = payload
                    // The item's type and creator come from the reaction, not the resource, so
                    // they describe who reacted and how.
                    val reaction = jsonObject.optJSONObject("reaction")
                    if (reaction != null) {
                        // Passing null as the fallback keeps these fields null when the key is
                        // missing.
                        resourceItem.type = reaction.optString("type", null)
                        val user = reaction.optJSONObject("user")
                        if (user != null) {
                            resourceItem.creator = user.optString("username", null)
                            resourceItem.creatorUid = user.optString("_id", null)
                        }
                    }
                    array.add(resourceItem)
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }

            }
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
            throw e
        }

        return array
    }

    /**
     * A non-object element throws out of here, which drops the whole enclosing resource in
     * parseReactedResources.
     */
    @Throws(JSONException::class)
    private fun parseProfiles(jsonArray: JSONArray): ArrayList<ProfileItem> {
        // Profiles without an "_id" are dropped, so the result can hold fewer entries than the
        // array.
        val items = ArrayList<ProfileItem>()
        (0 until jsonArray.length())
                .map { jsonArray.getJSONObject(it) }
                .mapNotNull {
                    val uid = it.optString("_id", null)
                    if (uid != null) {
                        ProfileItem().apply {
                            this.uid = uid
                            // Unlike the other fields, a missing username becomes an empty string,
                            // since this optString overload falls back to "".
                            username = it.optString("username")
                            firstName = it.optString("firstName", null)
                            lastName = it.optString("lastName", null)
                        }
                    } else {
                        null
                    }
                }
                .forEach { items.add(it) }
        return items
    }

    @Throws(JSONException::class)
    private fun parseStringList(jsonArray: JSONArray): ArrayList<String> {
        // Element order is kept; getString throws JSONException for a missing element, and that
        // goes to the caller.
        val stringList = ArrayList<String>()
        for (i in 0 until jsonArray.length()) {
            val element = jsonArray.getString(i)
            stringList.add(element)
        }
        return stringList
    }

    /**
     * Builds rootUrl/resources with only the query parameters that carry a value; empty strings
     * and negative page numbers are left out.
     */
    private fun buildResourcesUrl(sort: String, fields: String, filter: String,
                                  page: Int, perPage: Int, query: String?): String {
        val builder = Uri.parse(networkConfig.rootUrl).buildUpon()
                .appendPath("resources")
        // A null or blank query is skipped. Otherwise it is trimmed of leading and trailing
        // control characters and spaces and sent as "q".
        if (!(query?.isBlank() ?: true)) {
            builder.appendQueryParameter("q", query!!.trim { it <= ' ' })
        }
        if (!TextUtils.isEmpty(fields)) {
            builder.appendQueryParameter("fields", fields)
        }
        if (!TextUtils.isEmpty(sort)) {
            builder.appendQueryParameter("sort", sort)
        }
        if (!TextUtils.isEmpty(filter)) {
            builder.appendQueryParameter("filter", filter)
        }
        // Page 0 is sent but per_page 0 is not: page=0 and perPage=0 add only page=0.
        if (page >= 0) {
            builder.appendQueryParameter("page", page.toString())
        }
        if (perPage > 0) {
            builder.appendQueryParameter("per_page", perPage.toString())
        }
        return builder.build().toString()
    }

    /**
     * Gives rootUrl/feedbacks/application.
     */
    private fun buildFeedbackUrl(): String {
        return Uri.parse(networkConfig.rootUrl).buildUpon()
                .appendPath("feedbacks")
                .appendPath("application")
                .build()
                .toString()
    }

    /**
     * appendPath encodes each argument as a single segment, so a slash inside resourceId or type
     * cannot add extra path levels.
     */
    private fun buildResourceUrl(resourceId: String, type: String): String {
        return Uri.parse(networkConfig.rootUrl).buildUpon()
                .appendPath("resources")
                .appendPath(resourceId)
                .appendPath(type)
                .build()
                .toString()
    }
}
