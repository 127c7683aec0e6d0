/*
 * Handles two comment requests that arrive as SocialRequestEvent: a flat page of one resource's
 * comments, and a timeline of comments grouped into intervals. handle routes on requestMean to one
 * of two request methods. Each method reads its options from the event's Bundle, calls a path
 * under resources/{id}/comments through ApiRequestBuilder, and posts SocialCommentsEvent or
 * SocialCommentsTimelineEvent on the event bus. A loading event goes out before the network call,
 * and one final event follows it, marked loaded only when parsing produced a list. The request id
 * and the original bundle travel with every event, so listeners can match replies to requests.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.model.ResourceItem
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialCommentsEvent
import com.bravebex.networking.events.SocialCommentsTimelineEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.TimelineIntervalItem
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.utils.ServerTimeUtils

import org.json.JSONArray
import org.json.JSONException

class CommentsSubhandler(
        val eventBus: IEventBus,
        tokenProvider: IAuthDataProvider,
        private val networkConfig: INetworkConfiguration,
        private val fetcher: IFetcher) : SocialSubhandler(tokenProvider) {
    /**
     * The getter builds a new list on each read, and these are the same two constants that handle
     * switches on.
     */
    override val identitiesCanHandle: List<Int>
        get() = listOf(SocialRequestEvent.REQUEST_COMMENTS_TIMELINE, SocialRequestEvent.REQUEST_COMMENTS)

    /**
     * Any other requestMean falls into the empty else branch and posts nothing.
     */
    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            SocialRequestEvent.REQUEST_COMMENTS_TIMELINE -> requestCommentsTimeline(event.bundle, event.requestIdentity)
            SocialRequestEvent.REQUEST_COMMENTS -> requestComments(event.bundle, event.requestIdentity)
            else -> {
            }
        }
    }

    /**
     * Runs on the caller's thread and returns only after execute has produced a response, so
     * callers learn the outcome only through the posted events.
     */
    fun requestComments(
            bundle: Bundle,
            requestId: Int) {
        FdLog.d(TAG, "requestComments")
        // token comes from SocialSubhandler and may be null or empty; the request still proceeds
        // without it, and the log records only whether one was present.
        val profileToken = token
        val resourceId = bundle.getString("resourceid", null)
        FdLog.d(TAG, "requestComments, resourceId: $resourceId hasProfileToken: ${!profileToken.isNullOrEmpty()}")
        // Without a resource id the URL path cannot be built, so the request ends here with a
        // failed event and no loading event.
        if (resourceId.isNullOrEmpty()) {
            eventBus.post(SocialCommentsEvent(requestId, SocialBaseEvent.STATUS_FAILED))
            return
        }

        val sort = bundle.getString("sort", null)
        val fields = bundle.getString("fields", null)
        val filter = bundle.getString("filter", null)
        val query = bundle.getString("query", null)
        // Integer options use -1 to mean unset. The chain below sends page and skip when they are
        // zero or more, but per_page and limit only when above zero, so a limit of 0 is never
        // sent.
        val page = bundle.getInt("page", -1)
        val perPage = bundle.getInt("per_page", -1)
        val skip = bundle.getInt("skip", -1)
        val limit = bundle.getInt("limit", -1)

        eventBus.post(SocialCommentsEvent(requestId, SocialBaseEvent.STATUS_LOADING, bundle))

        var comments: ArrayList<ResourceItem>? = null
        var count = 0
        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            if (!profileToken.isNullOrEmpty()) {
                headers.putString("Authorization", "Bearer $profileToken")
            }

            // The chain appends path segments in order, giving resources/{resourceId}/comments.
            // The query is trimmed of leading and trailing spaces and control characters first.
            val response: FetchResponse?

            response = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("resources")
                    .forResource(resourceId)
                    .forResource("comments")
                    .withUserToken(profileToken)
                    .withOptionalParameter("q", query?.trim { it <= ' ' })
                    .withOptionalParameter("fields", fields)
                    .withOptionalParameter("sort", sort)
                    .withOptionalParameter("filter", filter)
                    .apply { if (page >= 0) withParameter("page", page.toString()) }
                    .apply { if (perPage > 0) withParameter("per_page", perPage.toString()) }
                    .apply { if (skip >= 0) withParameter("skip", skip.toString()) }
                    .apply { if (limit > 0) withParameter("limit", limit.toString()) }
                    .execute()

            // A null response, or one without successful content, skips parsing and leaves
            // comments null, so the final event reports failure.
            if (response != null && response.successWithContent()) {
                val requestTime = System.currentTimeMillis()
                val serverTime = ServerTimeUtils.getCurrentServerTime(response)
                val countHeader = response.getHeaderValue("X-Total-Count")
                if (countHeader != null) {
                    // A non-numeric X-Total-Count throws NumberFormatException before the body is
                    // parsed, and the outer catch then turns the whole request into a failure.
                    count = Integer.parseInt(countHeader)
                }
                // This is the server clock minus the local clock. For example, a server time of
                // 10600 against a local time of 10000 gives 600, which is handed to parseResources
                // together with the body.
                val serverTimeDelta = serverTime - requestTime
                // Parse errors are logged here rather than rethrown, so a bad body yields a failed
                // event while count keeps the value already read from the header.
                try {
                    comments = parseResources(response.responseText, serverTimeDelta)
                } catch (e: Exception) {
                    FdLog.e(TAG, e)
                }

            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        // Status depends only on whether comments was assigned: an empty but parsed list still
        // counts as loaded, and count stays 0 when the header was absent.
        val resultEvent = SocialCommentsEvent(
                requestId,
                if (comments != null) SocialBaseEvent.STATUS_LOADED else SocialBaseEvent.STATUS_FAILED,
                bundle,
                comments,
                count)
        eventBus.post(resultEvent)
    }

    /**
     * Follows the same flow as requestComments but targets resources/{id}/comments/timeline and
     * reads no sort, query, skip or limit. An empty resource id skips both the loading event and
     * the network call and goes straight to a failed result with count 0.
     */
    fun requestCommentsTimeline(
            bundle: Bundle,
            requestId: Int) {
        FdLog.d(TAG, "requestCommentsTimeline")
        val profileToken = token
        FdLog.d(TAG, "requestCommentsTimeline,  hasProfileToken: ${!profileToken.isNullOrEmpty()}")
        val resourceId = bundle.getString("resourceid", null)
        val fields = bundle.getString("fields", null)
        val filter = bundle.getString("filter", null)
        val page = bundle.getInt("page", -1)
        val perPage = bundle.getInt("per_page", -1)
        // interval falls back to 500 and is always passed to the builder, unlike the other
        // optional values, which may be null.
        val interval = bundle.getInt("interval", 500)

        var comments: ArrayList<TimelineIntervalItem>? = null
        var count = 0
        if (!resourceId.isNullOrEmpty()) {
            eventBus.post(SocialCommentsTimelineEvent(requestId, SocialBaseEvent.STATUS_LOADING, bundle))


            try {
                val headers = Bundle(2)
                headers.putString("Content-type", "application/json")
                if (!profileToken.isNullOrEmpty()) {
                    headers.putString("Authorization", "Bearer $profileToken")
                }
                val response: FetchResponse?

                response = ApiRequestBuilder.create(networkConfig, fetcher)
                        .forResource("resources")
                        .forResource(resourceId)
                        .forResource("comments")
                        .forResource("timeline")
                        .withUserToken(profileToken)
                        .withOptionalParameter("fields", fields)
                        .withOptionalParameter("filter", filter)
                        .withOptionalParameter("interval", interval.toString())
                        .apply { if (page >= 0) withParameter("page", page.toString()) }
                        .apply { if (perPage > 0) withParameter("per_page", perPage.toString()) }
                        .execute()

                if (response != null && response.successWithContent()) {
                    val requestTime = System.currentTimeMillis()
                    val serverTime = ServerTimeUtils.getCurrentServerTime(response)
                    val countHeader = response.getHeaderValue("X-Total-Count")
                    if (countHeader != null) {
                        count = Integer.parseInt(countHeader)
                    }
                    val serverTimeDelta = serverTime - requestTime
                    // Unlike requestComments, parsing here has no inner catch, so a parse error
                    // reaches the outer catch and leaves comments null.
                    comments = parseTimelineIntervals(response.responseText, serverTimeDelta)
                }

            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }

        }

        val resultEvent = SocialCommentsTimelineEvent(
                requestId,
                if (comments != null) SocialBaseEvent.STATUS_LOADED else SocialBaseEvent.STATUS_FAILED,
                bundle,
                comments,
                count)
        eventBus.post(resultEvent)
    }

    /**
     * Logs and rethrows any JSONException, so malformed JSON reaches the caller's catch and the
     * caller reports status 2. index and count default to 0 when missing.
     */
    private fun parseTimelineIntervals(response: String?, serverTimeDelta: Long): ArrayList<TimelineIntervalItem> {
        val result = ArrayList<TimelineIntervalItem>()
        try {
            // A body that is not a JSON array throws here, and no partial result is returned.
            val intervalsJson = JSONArray(response)
            for (i in 0 until intervalsJson.length()) {
                // getJSONObject throws when an element is not an object, which aborts the whole
                // list instead of skipping that entry.
                val jObject = intervalsJson.getJSONObject(i)
                val timelineInterval = TimelineIntervalItem()
                timelineInterval.index = jObject.optInt("index", 0)
                timelineInterval.count = jObject.optInt("count", 0)
                // A missing items key gives null from optJSONArray, and that null is handed to
                // parseResources unchanged.
                timelineInterval.items = parseResources(jObject.optJSONArray("items"), serverTimeDelta)
                result.add(timelineInterval)

            }
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
            throw e
        }

        return result
    }
}
