/*
 * Answers bookmark requests from the event bus by fetching the user's bookmarks over HTTP and
 * posting the outcome back as events. onEvent checks the token inherited from
 * AuthorizedApiBaseHandler and, when one is set, hands the work to executeOnThread. loadBookmarks
 * then posts a loading event, runs a GET on the bookmarks resource, and posts either a loaded
 * event with the parsed items and a total count or a failed event. The companion's parsers turn
 * the JSON array in the response body into one BookmarkData per element.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.events.BookmarkStatusReceivedEvent
import com.bravebex.networking.events.BookmarksReceivedEvent
import com.bravebex.networking.events.BookmarksRequestEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.data.BookmarkData
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.network.ApiCollectionParameters
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.Tools
import com.bravebex.networking.services.parsers.SourceModelParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ExecutorService

class BookmarksApiHandler(
    threadExecutor: ExecutorService,
    val eventBus: IEventBus,
    private val networkConfig: INetworkConfiguration,
    private val fetcher : IFetcher
) : AuthorizedApiBaseHandler(threadExecutor) {

    /**
     * The token check runs on the calling thread, so a missing token is reported before any work
     * is queued.
     */
    fun onEvent(event: BookmarksRequestEvent) {
        // Without a user token the request is answered with state 3 right away
        if (token.isNullOrEmpty()) {
            // A bookmark-list request gets a list-shaped reply. Any other request mean gets a
            // status reply that carries the original event and false.
            if (BookmarksRequestEvent.REQUEST_BOOKMARKS == event.requestMean) {
                eventBus.post(
                    BookmarksReceivedEvent(
                        event.requestIdentity,
                        SocialBaseEvent.STATUS_NOT_AUTHORIZED,
                        null,
                        null
                    )
                )
            } else {
                eventBus.post(
                    BookmarkStatusReceivedEvent(
                        event,
                        event.requestIdentity,
                        SocialBaseEvent.STATUS_NOT_AUTHORIZED,
                        false
                    )
                )
            }
            return
        }
        // Only the REQUEST_BOOKMARKS mean has a branch here, so other means that pass the token
        // check lead to no further event from this method.
        executeOnThread(Runnable {
            when (event.requestMean) {
                BookmarksRequestEvent.REQUEST_BOOKMARKS -> loadBookmarks(
                    event.requestIdentity,
                    event.collectionParameters
                )
            }
        })
    }

    /**
     * Listeners see a loading event first, then either a loaded or a failed event, all with the
     * same requestIdentity and parameters.
     */
    private fun loadBookmarks(requestIdentity: Int, parameters: ApiCollectionParameters) {
        FdLog.d(logTag, "getBookmarks")
        try {
            // state 0: loading
            eventBus.post(
                BookmarksReceivedEvent(
                    requestIdentity,
                    SocialBaseEvent.STATUS_LOADING,
                    null,
                    parameters
                )
            )
            // Requests the bookmarks resource as JSON with the user token, adding type=resource,
            // the sort value -created and whatever the collection parameters add.
            val result = ApiRequestBuilder.create(networkConfig, fetcher).contentJson()
                .forResource(bookmarksResource)
                .withUserToken(token)
                .withParameter("type", "resource")
                .withParameter("sort", "-created")
                .withCollectionParameters(parameters)
                .verb("GET")
                .execute()
            val values = parseBookmarks(result.responseText)
            // If the header is absent, the count is 0. For example, "57" yields 57 and no header
            // yields 0. A non-numeric value throws NumberFormatException, which the catch turns
            // into a failed event.
            val totalCountHeaderValue = result.getHeaderValue("X-Total-Count")
            val totalCount = totalCountHeaderValue?.toInt() ?: 0
            // state 1: loaded
            eventBus.post(
                BookmarksReceivedEvent(
                    requestIdentity,
                    SocialBaseEvent.STATUS_LOADED,
                    values,
                    parameters,
                    totalCount
                )
            )
        } catch (e: Exception) {
            // Any exception from the request, the JSON parsing or the count conversion ends up
            // here, and the failed event carries no items.
            FdLog.w(logTag, "Error in getBookmarks: " + e.message)
            // state 2: failed
            eventBus.post(
                BookmarksReceivedEvent(
                    requestIdentity,
                    SocialBaseEvent.STATUS_FAILED,
                    null,
                    parameters
                )
            )
        }

    }

    companion object {
        private const val logTag = "BookmarksApiHandler"
        private const val bookmarksResource = "bookmarks"

        /**
         * The body must be a JSON array whose elements are all objects. A non-array body or a
         * non-object element throws JSONException and fails the whole load. An empty array gives
         * an empty list.
         */
        @Throws(JSONException::class)
        private fun parseBookmarks(array: String): ArrayList<BookmarkData> {
            val bookmarksArrayJson = JSONArray(array)
            val bookmarksItemsArray = ArrayList<BookmarkData>(bookmarksArrayJson.length())
            // All elements are converted to JSONObjects before any bookmark is parsed, so one bad
            // element aborts the loop before it starts.
            for (bookmarkJson in (0 until bookmarksArrayJson.length()).map { bookmarksArrayJson.getJSONObject(it) }) {
                bookmarksItemsArray.add(parseBookmark(bookmarkJson))
            }
            return bookmarksItemsArray
        }

        /**
         * Only _id is mandatory: getString throws when it is missing, whereas each opt call falls
         * back to an empty string, 0 or false.
         */
        @Throws(JSONException::class)
        private fun parseBookmark(bookmarkObject: JSONObject): BookmarkData {
            val result = BookmarkData()
            result.icon = bookmarkObject.optString("icon")
            result.title = bookmarkObject.optString("title")
            result.setSchemeId(bookmarkObject.getString("_id"))
            result.viewCount = bookmarkObject.optInt("viewCount")
            result.commentCount = bookmarkObject.optInt("commentCount")
            result.reactionCount = bookmarkObject.optInt("reactionCount")
            result.ownerFacebookId = bookmarkObject.optString("ownerFacebookId")
            // created_ts is multiplied by 1000, so 1700 becomes 1700000. pubDate and duration are
            // stored as read.
            result.created = bookmarkObject.optLong("created_ts") * 1000
            result.description = bookmarkObject.optString("description")
            result.url = bookmarkObject.optString("url")
            result.author = bookmarkObject.optString("author")
            result.publicationDate = bookmarkObject.optLong("pubDate")
            result.duration = bookmarkObject.optLong("duration")
            result.resourceType = bookmarkObject.optString("type")
            result.notSafe = bookmarkObject.optBoolean("notSafe")
            result.payloads = Tools.fromJson(bookmarkObject, null)

            // A source object that fails to parse leaves source null instead of failing the
            // bookmark.
            var obj = bookmarkObject.optJSONObject("source")
            var source: SourceModel? = null
            try {
                if (obj != null) {
                    source = SourceModelParser.parseSource(obj)
                }
            } catch (ignored: JSONException) {
            }

            result.source = source
            val metaSet = ArrayList<String>()
            // A missing metaTags array gives an empty array, never null.
            val metaArray = bookmarkObject.optJSONArray("metaTags")
            if (metaArray != null) {
                (0 until metaArray.length()).mapTo(metaSet) { metaArray.getString(it) }
            }
            result.metaTags = metaSet.toTypedArray()
            // There is one slot per entry of EMOTIONS_TAGS, filled by looking each tag up as a key
            // in the count object. If count holds 3 under the first of two tags and nothing under
            // the second, the result is [3, 0]. Without a count object, every slot stays 0.
            val emotions = IntArray(DomainConstants.EMOTIONS_TAGS.size)
            obj = bookmarkObject.optJSONObject("count")
            if (obj != null) {
                for (i in DomainConstants.EMOTIONS_TAGS.indices) {
                    emotions[i] = obj.optInt(DomainConstants.EMOTIONS_TAGS[i], 0)
                }
            }
            result.reactionsAmounts = emotions
            // Missing flags default to false and to an empty string.
            result.isBookmarked = bookmarkObject.optBoolean("isBookmarkedByMe")
            result.reactionTag = bookmarkObject.optString("myReaction")
            return result
        }
    }
}
