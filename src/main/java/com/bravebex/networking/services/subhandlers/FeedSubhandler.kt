/*
 * Serves feed requests from the event bus. handle sends a REQUEST_FEED event to requestFeed, which
 * posts a loading event and builds a GET for the feed resource from bundle values. It executes the
 * request and posts one final event carrying the parsed items and a total count. parseFeedItems
 * turns the JSON array body into FeedItem objects through parseFeedItem, passing along the gap
 * between server and device clocks so that item times land on the device clock. An empty token
 * stops the call before any request and posts only a not-authorized event, and any exception ends
 * in a failed event.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle
import android.text.TextUtils

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialFeedEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.model.FeedItem
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.parsers.SourceModelParser
import com.bravebex.networking.utils.ServerTimeUtils

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FeedSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) :
    SocialSubhandler(tokenProvider) {

    /**
     * Only REQUEST_FEED is claimed, and handle ignores every other requestMean.
     */
    override val identitiesCanHandle: List<Int>
        get() = listOf(SocialRequestEvent.REQUEST_FEED)

    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            SocialRequestEvent.REQUEST_FEED -> requestFeed(
                event.bundle,
                event.requestIdentity
            )
            else -> {}
        }
    }

    /**
     * feedItems stays null unless a successful response parses, and that null alone picks FAILED
     * over LOADED in the final event; count stays 0 when no total header is read.
     */
    private fun requestFeed(bundle: Bundle, requestIdentity: Int) {
        var feedItems: ArrayList<FeedItem>? = null
        var count = 0
        try {
            // The token is read once into a local, so the emptiness check and the request header
            // use the same value.
            val token = token
            if (TextUtils.isEmpty(token)) {
                eventBus.post(
                    SocialFeedEvent(
                        requestIdentity, SocialBaseEvent.STATUS_NOT_AUTHORIZED, bundle
                    )
                )
                return
            }
            eventBus.post(
                SocialFeedEvent(
                    requestIdentity, SocialBaseEvent.STATUS_LOADING, bundle
                )
            )

            // Three states come from the bundle: no "trending" key gives NONE and no parameter,
            // true gives ONLY and sends trending=true, and false gives EXCLUDE and sends
            // trending=false.
            val onlyTranding = if (bundle.containsKey("trending")) {
                if (bundle.getBoolean("trending"))
                    TRENDING_VALUE_ONLY
                else
                    TRENDING_VALUE_EXCLUDE
            } else {
                TRENDING_VALUE_NONE
            }

            // A -1 default means unset; only positive values are sent later, so an absent key, 0
            // or a negative value leaves paging to the server.
            val pageSize = bundle.getInt("per_page", -1)
            val pageIndex = bundle.getInt("page", -1)
            val includeReactions = bundle.getString("reactions")

            // sort falls back to "-created" when the bundle has none, while filter and fields are
            // passed as null when absent.
            val requestBuilder = ApiRequestBuilder
                .create(networkConfig, fetcher)
                .forResource("feed")
                .withUserToken(token)
                .withOptionalParameter(
                    "filter",
                    bundle.getString("filter", null)
                )
                .withOptionalParameter(
                    "fields",
                    bundle.getString("fields", null)
                )
                .withParameter(
                    "sort",
                    bundle.getString("sort", "-created")
                )
                .verb("GET")

            // reactions is added only when the bundle holds a non-null, non-empty string.
            if (!includeReactions.isNullOrEmpty()) {
                requestBuilder.withOptionalParameter("reactions", includeReactions)
            }

            if (onlyTranding != TRENDING_VALUE_NONE) {
                val withTrending = onlyTranding == TRENDING_VALUE_ONLY
                requestBuilder.withOptionalParameter("trending", withTrending.toString())
            }

            if (pageSize > 0) {
                requestBuilder.withOptionalParameter("per_page", pageSize.toString())
            }

            if (pageIndex > 0) {
                requestBuilder.withOptionalParameter("page", pageIndex.toString())
            }

            // feedV2=true is sent on every feed request.
            requestBuilder.withOptionalParameter("feedV2", true.toString())

            val response = requestBuilder
                .contentJson()
                .execute()

            val localTime = System.currentTimeMillis()
            // The offset is server time minus device time. For example, a server 10000 ms ahead
            // gives an offset of 10000, so an item created at 1000000 on the server clock becomes
            // 990000 locally. It is computed before the success check, so anything thrown here
            // also ends in FAILED.
            val serverOffset = ServerTimeUtils.getCurrentServerTime(response) - localTime

            if (response.successWithContent()) {
                // The log line, with status, URL and the full body, is only formatted when logging
                // is available.
                if (FdLog.isAvailable()) {
                    FdLog.d(
                        TAG, String.format(
                            Locale.ENGLISH, "requestFeed: %d %s %s",
                            response.responseStatus, requestBuilder.url, response.responseText
                        )
                    )
                }

                // A JSONException from parsing falls to the catch and leaves feedItems null, so
                // even a successful response ends in FAILED.
                feedItems = parseFeedItems(response.responseText, serverOffset)

                // Items are already set here, so a non-numeric header makes toInt throw and the
                // event still reports LOADED, with count 0.
                response.getHeaderValue("X-Total-Count")?.let {
                    count = it.toInt()
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, "Error in requestFeed: ", e)
        }
        // One final event follows the loading event on every path except the early not-authorized
        // return; an empty JSON array gives an empty list and so LOADED.
        eventBus.post(
            SocialFeedEvent(
                requestIdentity, if (feedItems != null) {
                    SocialBaseEvent.STATUS_LOADED
                } else {
                    SocialBaseEvent.STATUS_FAILED
                }, bundle, feedItems, count
            )
        )
    }

    @Throws(JSONException::class)
    private fun parseFeedItems(
        text: String,
        serverOffset: Long,
    ): java.util.ArrayList<FeedItem> {
        // JSONArray throws when the body is not an array, and entries that are not objects are
        // logged and skipped, so the result can be shorter than the array.
        val list = JSONArray(text)
        val length = list.length()
        val result = java.util.ArrayList<FeedItem>(length)
        for (i in 0 until length) {
            val objectElement = list.optJSONObject(i)
            if (objectElement != null) {
                result.add(parseFeedItem(objectElement, serverOffset))
            } else {
                FdLog.e(TAG, "feed item is NULL!")
            }
        }
        return result
    }

    @Throws(JSONException::class)
    private fun parseFeedItem(
        itemJson: JSONObject,
        serverOffset: Long,
    ): FeedItem {
        // _id is required: getString throws when it is missing, and that aborts the whole list.
        // The other fields fall back to "", 0 or false, and ownerFacebookId falls back to null.
        val item = FeedItem(itemJson.getString("_id"))
        item.title = itemJson.optString("title")

        item.icon = itemJson.optString("icon")
        item.resourceType = itemJson.optString("type")
        item.ownerFacebookId = itemJson.optString("ownerFacebookId", null)

        // created_ts is in seconds, so 5 becomes 5000 ms; a missing or zero value makes the item
        // time the current device time instead of an offset-shifted one.
        val createdSeconds = itemJson.optLong("created_ts")
        val created = createdSeconds * 1000

        item.time = if (created == 0L) {
            System.currentTimeMillis()
        } else {
            created - serverOffset
        }
        item.viewCount = itemJson.optLong("viewCount")
        item.commentsCount = itemJson.optInt("commentCount")
        item.reactionCount = itemJson.optInt("reactionCount")
        item.myReaction = itemJson.optString("myReaction")
        item.duration = itemJson.optLong("duration")

        item.pubDate = itemJson.optLong("pubDate")
        item.description = itemJson.optString("description")
        item.url = itemJson.optString("url")
        item.author = itemJson.optString("author")
        item.isBookmarkedByMe = itemJson.optBoolean("isBookmarkedByMe")
        item.totalConnectionCount = itemJson.optInt("totalConnectionCount")

        itemJson.optJSONObject("source")?.let {
            try {
                // A source that fails to parse leaves item.source unset instead of failing the
                // item.
                item.source = SourceModelParser.parseSource(it)
            } catch (e: JSONException) {
                // an unparsable source is left unset
            }
        }

        // The list holds at most one comment, built from lastComment.
        val comments = java.util.ArrayList<CommentModel>()
        itemJson.optJSONObject("lastComment")?.let { lastComment ->
            val profileItem = lastComment.optJSONObject("user")?.let {
                ProfileItem().apply {
                    uid = it.optString("_id")
                    username = it.optString("username")
                    firstName = it.optString("firstName")
                    lastName = it.optString("lastName")
                }
            }

            // The elvis covers both a missing payload and a missing message, giving "" either way.
            val message = lastComment.optJSONObject("payload")?.let {
                it.optString("message", null)
            } ?: ""

            val emoji = lastComment.optJSONObject("payload")?.optString("emoji") ?: ""

            // A missing user, an empty user _id or an empty message skips the comment. return@let
            // only leaves this lambda, so item.comments still receives the empty list.
            if (profileItem == null || profileItem.uid.isEmpty() || message.isEmpty()) return@let

            val comment = CommentModel(
                profileItem = profileItem,
                message = message,
                emotion = emoji
            )
            comments.add(comment)
        }
        item.comments = comments

        // Entries that are not objects are dropped, but each kept connection must have _id, or
        // getString throws and the whole feed parse fails.
        val connections = java.util.ArrayList<ProfileItem>()
        val array = itemJson.optJSONArray("connections")
        val count = array?.length() ?: 0

        if (array != null && count > 0) {
            val list = java.util.ArrayList<JSONObject>()
            for (i in 0 until count) {
                array.optJSONObject(i)?.apply { list.add(this) }
            }

            for (connectionJson in list) {
                val connection = ProfileItem().apply {
                    uid = connectionJson.getString("_id")
                    username = connectionJson.optString("username")
                    firstName = connectionJson.optString("firstName")
                    lastName = connectionJson.optString("lastName")
                }
                connections.add(connection)
            }
        }

        item.connections = connections
        // users is set only for a non-empty array; otherwise the item keeps whatever value it
        // already had.
        itemJson.optJSONArray("users")?.let {
            val length = it.length()
            if (length > 0) {
                item.users = Array(length) { index ->
                    it.getString(index)
                }
            }
        }

        // Each key of "count" maps to its long value, and a value that is not numeric makes
        // getLong throw, failing the feed parse; an empty object leaves reactions untouched.
        itemJson.optJSONObject("count")
            ?.let { json ->
                if (json.length() > 0) {
                    val packMap = HashMap<String, Long>()
                    json.keys().forEach { key ->
                        packMap[key] = json.getLong(key)
                    }
                    item.reactions = packMap
                }
            }

        val tags = itemJson.optJSONArray("metaTags")
        if (tags != null) {
            // Missing or empty entries become "" and are filtered out, so ["a", "", "b"] gives
            // ["a", "b"].
            item.metaTags = (0 until tags.length())
                .map { tags.optString(it) }
                .filter { it.isNotEmpty() }
                .toTypedArray()
        }

        return item
    }

    /**
     * The trending constants are compared only inside requestFeed; the request itself carries a
     * boolean string, not these numbers.
     */
    companion object {
        private const val TRENDING_VALUE_ONLY = 1
        private const val TRENDING_VALUE_EXCLUDE = 0
        private const val TRENDING_VALUE_NONE = -1
    }
}
