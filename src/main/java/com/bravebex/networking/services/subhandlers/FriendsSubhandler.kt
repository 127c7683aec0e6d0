/*
 * Carries out social requests (profile lookups, friend and user lists, follow and unfollow,
 * top-friend marks) as HTTP calls against the configured API root, and reports each outcome as an
 * event on the bus. handle routes a SocialRequestEvent by its requestMean to one request method.
 * Each method reads its parameters from the event's bundle and checks the token inherited from
 * SocialSubhandler. It then usually posts a loading event, fetches, parses the JSON into
 * ProfileItem objects and posts a final loaded or failed event carrying the same request id and
 * bundle. Profile and friends calls build URLs and headers by hand for Tools.fetchData, while the
 * others go through ApiRequestBuilder with the injected fetcher. Follower and following lists for
 * someone other than the current user are turned into a filtered user search that reuses
 * requestAvailableUsers.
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
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialFollowResultEvent
import com.bravebex.networking.events.SocialFriendsEvent
import com.bravebex.networking.events.SocialMarkTopFriendResultEvent
import com.bravebex.networking.events.SocialProfileEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.network.ApiCollectionParameters
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.Tools
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every request method runs synchronously on the caller's thread and reports only through
 * eventBus, so callers must listen for the matching event type and requestId rather than use a
 * return value.
 */
internal class FriendsSubhandler(val eventBus: IEventBus, tokenProvider: IAuthDataProvider, private val networkConfig: INetworkConfiguration, private val fetcher: IFetcher) : SocialSubhandler(tokenProvider) {
    /**
     * Builds a new list on each read, naming the request kinds handle knows how to route.
     */
    override val identitiesCanHandle: List<Int> get() {
        return listOf<Int>(
            SocialRequestEvent.REQUEST_FRIENDS,
            SocialRequestEvent.REQUEST_AVAILABLE_USERS,
            SocialRequestEvent.REQUEST_FOLLOWING_USERS,
            SocialRequestEvent.REQUEST_FOLLOWERS,
            SocialRequestEvent.REQUEST_BUDDIES,
            SocialRequestEvent.REQUEST_FOLLOW,
            SocialRequestEvent.REQUEST_UNFOLLOW,
            SocialRequestEvent.REQUEST_ADD_TOP_FRIEND,
            SocialRequestEvent.REQUEST_REMOVE_TOP_FRIEND,
            SocialRequestEvent.REQUEST_PROFILE
        )
    }

    /**
     * Follow and unfollow share requestFollow, and adding or removing a top friend share
     * requestMarkTopFriend; the request kind passed along picks the HTTP verb. Any other
     * requestMean falls to the empty branch and posts nothing.
     */
    override fun handle(event: SocialRequestEvent) = when(event.requestMean) {
        SocialRequestEvent.REQUEST_PROFILE -> requestProfile(event.bundle, event.requestIdentity)
        SocialRequestEvent.REQUEST_FRIENDS -> requestFriends(event.bundle, event.requestIdentity)
        SocialRequestEvent.REQUEST_BUDDIES -> requestBuddies(event.bundle, event.requestIdentity)
        SocialRequestEvent.REQUEST_AVAILABLE_USERS -> requestAvailableUsers(event.bundle, event.requestIdentity)
        SocialRequestEvent.REQUEST_FOLLOWING_USERS -> requestFollowing(event.bundle, event.requestIdentity)
        SocialRequestEvent.REQUEST_FOLLOWERS -> requestFollowers(event.bundle, event.requestIdentity)

        SocialRequestEvent.REQUEST_FOLLOW -> requestFollow(event.bundle, SocialRequestEvent.REQUEST_FOLLOW, event.requestIdentity)
        SocialRequestEvent.REQUEST_UNFOLLOW -> requestFollow(event.bundle, SocialRequestEvent.REQUEST_UNFOLLOW, event.requestIdentity)

        SocialRequestEvent.REQUEST_ADD_TOP_FRIEND -> requestMarkTopFriend(event.bundle, SocialRequestEvent.REQUEST_ADD_TOP_FRIEND, event.requestIdentity)
        SocialRequestEvent.REQUEST_REMOVE_TOP_FRIEND -> requestMarkTopFriend(event.bundle, SocialRequestEvent.REQUEST_REMOVE_TOP_FRIEND, event.requestIdentity)
        else -> {
        }
    }

    /**
     * Fetches a profile and, for another user, also that user's relationship to the current user.
     * The result goes out as a SocialProfileEvent, and for the current user also as a sticky
     * AuthenticatedEvent that carries the item and the token.
     */
    fun requestProfile(bundle: Bundle, requestId: Int) {
        val token = token
        // A missing userId means the current user, addressed by the path segment "me".
        val userId = bundle.getString("userId", "me")
        // Only the exact string "me" counts as the current user here; "$me" is accepted by the
        // list methods but is treated as another user by this method.
        val isMyself = "me" == userId
        // The default field list also asks for referralsCount and achievements, which the list
        // requests do not.
        val fields = bundle.getString("fields", "email,username,firstName,lastName,accessToken,facebookToken,connectionCount,title"
                + ",referralsCount,achievements")
        // status 0: request started, 1: succeeded, 2: failed
        eventBus.post(SocialProfileEvent(requestId, SocialBaseEvent.STATUS_LOADING, bundle))
        // The authentication state is posted only for the current user, so a lookup of another
        // profile never changes it.
        if (isMyself) {
            eventBus.postSticky(AuthenticatedEvent(SocialBaseEvent.STATUS_LOADING, bundle))
        }
        // A null token is fatal only when reading one's own profile. Another user's profile is
        // still requested, just without an Authorization header.
        if (isMyself && token == null) {
            eventBus.post(SocialProfileEvent(requestId, SocialBaseEvent.STATUS_FAILED, bundle))
            eventBus.postSticky(AuthenticatedEvent(SocialBaseEvent.STATUS_FAILED, bundle))
            FdLog.d(TAG, "hasn't token")
            return
        }
        var item: ProfileItem? = null
        try {
            // Sized for the two headers that may be added below.
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            if (token != null) {
                headers.putString("Authorization", "Bearer $token")
            }

            val url = getUserProfileUrl(userId, fields, networkConfig)
            val profileResult = Tools.fetchData(url, null, headers)
            if (FdLog.isAvailable()) {
                FdLog.d(TAG, String.format("profile, url: %s, result: %s", url, profileResult))
            }

            // A null result or empty body leaves item null, which later becomes STATUS_FAILED.
            if (profileResult != null && !TextUtils.isEmpty(profileResult.data)) {
                item = parseFullProfile(profileResult.data)
            }
            // The relationship call is made only for other users and only once a profile was
            // parsed. Its flags are written onto the same item.
            if (!isMyself && item != null) {
                val urlUserRelationship = getUserRelationshipUrl(userId, networkConfig)
                val relationResult = Tools.fetchData(urlUserRelationship, null, headers)
                if (FdLog.isAvailable()) {
                    FdLog.d(TAG, String.format("relationship with %s, url: %s, result: %s", userId, urlUserRelationship, relationResult))
                }
                if (relationResult != null && !TextUtils.isEmpty(relationResult.data)) {
                    // Uses the String overload, which logs bad JSON and returns, so a broken
                    // relationship reply still yields a loaded profile.
                    applyRelationship(item, relationResult.data)
                }
            }
        } catch (e: Exception) {
            // An exception thrown after the profile was parsed, for example during the
            // relationship call, leaves item set, so the request still reports STATUS_LOADED.
            FdLog.e(TAG, e)
        }

        val resultStatus = if (item == null) SocialBaseEvent.STATUS_FAILED else SocialBaseEvent.STATUS_LOADED
        eventBus.post(SocialProfileEvent(requestId, resultStatus, bundle, item))
        if (isMyself) {
            eventBus.postSticky(AuthenticatedEvent(resultStatus, bundle, item, null, token))
        }
    }

    /**
     * Sends POST (add) or DELETE (remove) to users/{userId}/top-friend and reports the result as a
     * SocialMarkTopFriendResultEvent tagged with requestType.
     */
    fun requestMarkTopFriend(bundle: Bundle, requestType: Int, requestId: Int) {
        val userId = bundle.getString("userId", "me")
        val profileToken = token
        val isMarkAsTopFriend = requestType == SocialRequestEvent.REQUEST_ADD_TOP_FRIEND
        // status 0: request started, 1: succeeded, 2: failed, 3: no token
        var result = SocialBaseEvent.STATUS_FAILED
        // Without a token the only event is STATUS_NOT_AUTHORIZED; no loading event is posted
        // first.
        if (TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialMarkTopFriendResultEvent(SocialBaseEvent.STATUS_NOT_AUTHORIZED, requestId, bundle, requestType))
            return
        }
        eventBus.post(SocialMarkTopFriendResultEvent(SocialBaseEvent.STATUS_LOADING, requestId, bundle, requestType))
        try {
            val fetchResult = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("users").forResource(userId).forResource("top-friend")
                .withUserToken(profileToken)
                .verb(if (isMarkAsTopFriend) "POST" else "DELETE")
                .execute()

            if (FdLog.isAvailable()) {
                FdLog.d(TAG, (if (isMarkAsTopFriend) "add" else "remove") + " top friend; url: " + fetchResult.request.url + ", result: " + fetchResult)
            }
            // A call counts as successful on HTTP 204, or when there is a non-empty body for which
            // parseActionResult returns true. Anything else, including a thrown exception, keeps
            // the preset STATUS_FAILED.
            if (fetchResult != null) {
                if (fetchResult.responseStatus == 204
                    || fetchResult.responseText.isNotEmpty() && parseActionResult(fetchResult.responseText)) {
                    result = SocialBaseEvent.STATUS_LOADED
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        eventBus.post(SocialMarkTopFriendResultEvent(result, requestId, bundle, requestType))
    }

    /**
     * Fetches the friends of userId through Tools.fetchData with a URL built by getFriendsUrl.
     * Page and per_page default to -1, and getFriendsUrl leaves both out of the query in that
     * case.
     */
    fun requestFriends(bundle: Bundle, requestId: Int) {
        val userId = bundle.getString("userId", "me")
        val sort = bundle.getString("sort", null)
        val fields = bundle.getString("fields", "email,username,firstName,lastName,accessToken,connectionCount")
        val filter = bundle.getString("filter", null)
        val page = bundle.getInt("page", -1)
        val perPage = bundle.getInt("per_page", -1)
        val profileToken = token
        // A missing token is reported as a plain STATUS_FAILED, not as STATUS_NOT_AUTHORIZED.
        if (TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialFriendsEvent(requestId, SocialBaseEvent.STATUS_FAILED, bundle))
            return
        }
        eventBus.post(SocialFriendsEvent(requestId, SocialBaseEvent.STATUS_LOADING, bundle))
        var list: ArrayList<ProfileItem>? = null
        var count = 0
        try {
            val headers = Bundle(2)
            headers.putString("Content-type", "application/json")
            headers.putString("Authorization", "Bearer $profileToken")
            val url = getFriendsUrl(userId, sort, fields, filter, page, perPage)
            val result = Tools.fetchData(url, null, headers)
            FdLog.d(TAG, "requestFriends, url: $url, result: $result")
            if (result != null && !TextUtils.isEmpty(result.data)) {
                list = parseUserList(result.data)
                // If the X-Total-Count value can't be parsed, the exception is caught after list
                // was set. The event then still reports STATUS_LOADED, with count 0.
                count = Integer.parseInt(result.getHeaderValue("X-Total-Count"))
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        val resultStatus = if (list == null) SocialBaseEvent.STATUS_FAILED else SocialBaseEvent.STATUS_LOADED
        val event = SocialFriendsEvent(requestId, resultStatus, bundle, list, count)
        eventBus.post(event)
    }

    /**
     * Searches users through ApiRequestBuilder using optional query, filter, sort and paging from
     * the bundle. It is also the target that requestFollowers and requestFollowing delegate to for
     * other users.
     */
    fun requestAvailableUsers(bundle: Bundle, requestId: Int) {
        var users: ArrayList<ProfileItem>? = null
        var count = 0
        try {
            val profileToken = token
            if (TextUtils.isEmpty(profileToken)) {
                eventBus.post(SocialFriendsEvent(requestId, SocialBaseEvent.STATUS_FAILED, bundle))
                return
            }

            // Bundle.getInt returns 0 for a missing key, so absent paging keys turn into the
            // strings "0" rather than null.
            val page = bundle.getInt("page").toString()
            val limit = bundle.getInt("per_page").toString()

            FdLog.d(TAG, "requestAvailableUsers")
            val fetchResult = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("users").withUserToken(profileToken)
                    .withOptionalParameter("q", bundle.getString("query", null))
                    .withOptionalParameter("filter", bundle.getString("filter", null))
                    .withParameter("fields", bundle.getString("fields", "email,username,firstName,lastName,accessToken,connectionCount"))
                    .withOptionalParameter("sort", bundle.getString("sort",  null))
                    .withOptionalParameter("page", page)
                    .withOptionalParameter("per_page", limit)
                    .verb("GET").contentJson().execute()

            // When successWithContent() is false, users stays null and the event below reports
            // STATUS_FAILED.
            if (fetchResult.successWithContent()) {
                users = parseUserList(fetchResult.responseText)
                val totalCount = fetchResult.getHeaderValue("X-Total-Count")
                // A missing X-Total-Count header gives a count of 0 rather than an error.
                count = if (totalCount != null) Integer.parseInt(totalCount) else 0
            } else {
                FdLog.e(TAG, "requested user list is empty")
            }
        } catch (e: Exception) {
            // Only the message is logged, not the stack. A JSON error raised by parseUserList
            // lands here and leaves users null.
            FdLog.e(TAG, "Error in requestAvailableUsers: " + e.message)
        }

        val resultStatus = if (users == null) SocialBaseEvent.STATUS_FAILED else SocialBaseEvent.STATUS_LOADED
        val event = SocialFriendsEvent(requestId, resultStatus, bundle, users, count)
        eventBus.post(event)
    }

    /**
     * Lists followers of userId. For the current user it calls users/me/followers; for anyone else
     * it becomes a user search.
     */
    private fun requestFollowers(bundle: Bundle, requestIdentity: Int) {
        val profileToken = token
        if (TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialFriendsEvent(requestIdentity, SocialBaseEvent.STATUS_FAILED, bundle))
            return
        }
        val userId = bundle.getString("userId", "me")

        // Both "me" and "$me" select the dedicated endpoint.
        if ("me" == userId || "\$me" == userId) {
            var users: ArrayList<ProfileItem>? = null
            var count = 0
            try {
                val fetchResult = ApiRequestBuilder.create(networkConfig, fetcher)
                        .forResource("users").forResource("me").forResource("followers")
                        .withUserToken(profileToken)
                        .withCollectionParameters(ApiCollectionParameters.fromBundle(bundle))
                        .contentJson().execute()

                // ApiCollectionParameters.fromBundle carries the bundle's collection options into
                // the request above; success and count handling match requestAvailableUsers.
                if (fetchResult.successWithContent()) {
                    users = parseUserList(fetchResult.responseText)
                    val totalCount = fetchResult.getHeaderValue("X-Total-Count")
                    if (totalCount != null) {
                        count = Integer.parseInt(totalCount)
                    }
                } else {
                    FdLog.e(TAG, "requested user list is empty")
                }
            } catch (e: Exception) {
                // Logged at debug level. users stays null unless parsing finished, so the event
                // reports STATUS_FAILED.
                FdLog.d(TAG, "followers request", e)
            }

            val resultStatus = if (users == null) SocialBaseEvent.STATUS_FAILED else SocialBaseEvent.STATUS_LOADED
            val event = SocialFriendsEvent(requestIdentity, resultStatus, bundle, users, count)
            eventBus.post(event)
        } else {
            val filter = bundle.getString("filter", "")
            // Followers of a user are those whose following set contains that user. Example:
            // filter "active" and userId "42" become "active,following:$in:42", and an empty
            // filter gives just "following:$in:42". The caller's bundle is changed in place and
            // travels on in the result event, so reusing it appends the clause again.
            bundle.putString("filter", (if (!TextUtils.isEmpty(filter)) "$filter," else filter) + "following:\$in:" + userId)
            requestAvailableUsers(bundle, requestIdentity)
        }
    }

    /**
     * Lists the users that userId follows, mirroring requestFollowers but with the
     * users/me/following endpoint.
     */
    private fun requestFollowing(bundle: Bundle, requestIdentity: Int) {
        val profileToken = token
        if (TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialFriendsEvent(requestIdentity, SocialBaseEvent.STATUS_FAILED, bundle))
            return
        }
        val userId = bundle.getString("userId", "me")
        if ("me" == userId || "\$me" == userId) {
            var users: ArrayList<ProfileItem>? = null
            var count = 0
            try {
                val fetchResult = ApiRequestBuilder.create(networkConfig, fetcher)
                        .forResource("users").forResource("me").forResource("following")
                        .withUserToken(profileToken)
                        .withCollectionParameters(ApiCollectionParameters.fromBundle(bundle))
                        .contentJson().execute()

                if (fetchResult.successWithContent()) {
                    users = parseUserList(fetchResult.responseText)
                    val totalCount = fetchResult.getHeaderValue("X-Total-Count")
                    if (totalCount != null) {
                        count = Integer.parseInt(totalCount)
                    }
                } else {
                    FdLog.e(TAG, "requested user list is empty")
                }
            } catch (e: Exception) {
                FdLog.d(TAG, "following users request", e)
            }

            val resultStatus = if (users == null) SocialBaseEvent.STATUS_FAILED else SocialBaseEvent.STATUS_LOADED
            val event = SocialFriendsEvent(requestIdentity, resultStatus, bundle, users, count)
            eventBus.post(event)
        } else {
            val filter = bundle.getString("filter", "")
            // Example: with no filter and userId "42" the search filter becomes
            // "followers:$in:42", which selects users whose followers include 42.
            bundle.putString("filter", (if (!TextUtils.isEmpty(filter)) "$filter," else filter) + "followers:\$in:" + userId)
            requestAvailableUsers(bundle, requestIdentity)
        }
    }

    /**
     * Lists buddies through users/me/buddies. Only "me" or "$me" is handled; for any other userId
     * nothing is fetched and no event is posted.
     */
    private fun requestBuddies(bundle: Bundle, requestIdentity: Int) {
        val profileToken = token
        if (TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialFriendsEvent(requestIdentity, SocialBaseEvent.STATUS_FAILED, bundle))
            return
        }
        val userId = bundle.getString("userId", "me")
        if ("me" == userId || "\$me" == userId) {
            var users: ArrayList<ProfileItem>? = null
            var count = 0
            try {
                val fetchResult = ApiRequestBuilder.create(networkConfig, fetcher)
                        .forResource("users")
                        .forResource("me")
                        .forResource("buddies")
                        .withUserToken(profileToken)
                        .withCollectionParameters(ApiCollectionParameters.fromBundle(bundle))
                        .contentJson().execute()

                // The branches are in the reverse order of the sibling methods but behave the
                // same: only a successful reply with content gets parsed.
                if (!fetchResult.successWithContent()) {
                    FdLog.e(TAG, "requested user list is empty")
                } else {
                    users = parseUserList(fetchResult.responseText)
                    val totalCount = fetchResult.getHeaderValue("X-Total-Count")
                    if (totalCount != null) {
                        count = Integer.parseInt(totalCount)
                    }
                }
            } catch (e: Exception) {
                FdLog.d(TAG, "following users request", e)
            }

            val resultStatus = if (users == null) SocialBaseEvent.STATUS_FAILED else SocialBaseEvent.STATUS_LOADED
            val event = SocialFriendsEvent(requestIdentity, resultStatus, bundle, users, count)
            eventBus.post(event)
        }
    }

    /**
     * Sends POST (follow) or DELETE (unfollow) to users/{userId}/follow. Its status sequence and
     * success test match requestMarkTopFriend, and it reports a SocialFollowResultEvent.
     */
    fun requestFollow(bundle: Bundle, requestType: Int, requestId: Int) {
        val userId = bundle.getString("userId", "me")
        val isFollow = requestType == SocialRequestEvent.REQUEST_FOLLOW
        val profileToken = token
        // status 0: request started, 1: succeeded, 2: failed, 3: no token
        var result = SocialBaseEvent.STATUS_FAILED
        if (TextUtils.isEmpty(profileToken)) {
            eventBus.post(SocialFollowResultEvent(SocialBaseEvent.STATUS_NOT_AUTHORIZED, requestId, bundle, requestType))
            return
        }
        eventBus.post(SocialFollowResultEvent(SocialBaseEvent.STATUS_LOADING, requestId, bundle, requestType))
        try {
            val fetchResult = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("users").forResource(userId).forResource("follow")
                .withUserToken(profileToken)
                .verb(if (isFollow) "POST" else "DELETE")
                .execute()

            if (FdLog.isAvailable()) {
                FdLog.d(TAG, (if (isFollow) "follow" else "unfollow") + " url: " + fetchResult.request.url + ", result: " + fetchResult)
            }
            if (fetchResult != null) {
                if (fetchResult.responseStatus == 204
                        || !TextUtils.isEmpty(fetchResult.responseText) && parseActionResult(fetchResult.responseText)) {
                    result = SocialBaseEvent.STATUS_LOADED
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        eventBus.post(SocialFollowResultEvent(result, requestId, bundle, requestType))
    }

    /**
     * Never returns null. Malformed JSON is logged and thrown on, so callers report failure.
     */
    private fun parseUserList(json: String): ArrayList<ProfileItem> {
        // Expects a JSON array of user objects. Missing string fields become null, except title,
        // which becomes an empty description.
        val users = ArrayList<ProfileItem>()
        try {
            val array = JSONArray(json)
            var i = 0
            val count = array.length()
            while (i < count) {
                val jsonObject = array.getJSONObject(i)
                val user = ProfileItem()
                user.setUid(jsonObject.optString("_id", null))
                user.setUsername(jsonObject.optString("username", null))
                user.setEmail(jsonObject.optString("email", null))
                user.setFirstName(jsonObject.optString("firstName", null))
                user.setLastName(jsonObject.optString("lastName", null))
                user.setDescription(jsonObject.optString("title", ""))
                user.setConnectionCount(jsonObject.optInt("connectionCount", 0))
                // The counts line up by index with DomainConstants.EMOTIONS_TAGS. A missing
                // reactions object, or a missing tag, leaves 0 in that slot.
                val reactionsAmounts = IntArray(DomainConstants.EMOTIONS_TAGS.size)
                val reactionsObject = jsonObject.optJSONObject("reactions")
                if (reactionsObject != null) {
                    for (j in DomainConstants.EMOTIONS_TAGS.indices) {
                        val tag = DomainConstants.EMOTIONS_TAGS[j]
                        reactionsAmounts[j] = reactionsObject.optInt(tag, 0)
                    }
                }
                user.setReactionsAmounts(reactionsAmounts)
                val achievementsObject = jsonObject.optJSONObject("achievements")
                val achievements = HashMap<String, String>()
                if (achievementsObject != null) {
                    // Every achievement key is kept, with its value read as a string, so nested or
                    // numeric values become their text form.
                    val iterator = achievementsObject.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        if (key != null) {
                            var value = achievementsObject.optString(key)
                            if (value == null) {
                                value = ""
                            }
                            achievements.put(key, value)
                        }
                    }
                }
                user.setAchievements(achievements)
                // List entries carry their relationship flags inline, so the same object is read
                // for them.
                applyRelationship(user, jsonObject)
                users.add(user)
                i++
            }
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
            // Rethrown after logging, so each caller's catch leaves its list null and reports
            // STATUS_FAILED instead of a partial list.
            throw e
        }

        return users
    }

    /**
     * Parses a relationship reply and swallows JSONException after logging it. The item then keeps
     * whatever flags it already had.
     */
    private fun applyRelationship(user: ProfileItem, json: String?) {
        try {
            applyRelationship(user, JSONObject(json))
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * A missing key reads as false. The server's isFollowed field sets the item's following flag.
     */
    private fun applyRelationship(user: ProfileItem, jsonObject: JSONObject) {
        user.setFollower(jsonObject.optBoolean("isFollower", false))
        user.setFollowing(jsonObject.optBoolean("isFollowed", false))
        user.setTopFriend(jsonObject.optBoolean("isTopFriend", false))
    }

    /**
     * Example: userId "me" with fields "email,username" gives rootUrl plus
     * /users/me?fields=email%2Cusername. Uri.Builder encodes each path segment and query value. An
     * empty fields adds no query.
     */
    fun getUserProfileUrl(userId: String, fields: String?, networkConfig: INetworkConfiguration): String {
        val builder = Uri.parse(networkConfig.rootUrl).buildUpon()
        builder.appendPath("users").appendPath(userId)
        if (!TextUtils.isEmpty(fields)) {
            builder.appendQueryParameter("fields", fields)
        }
        return builder.build().toString()
    }

    /**
     * Produces rootUrl/users/me/relationships/{userId}, which always describes the current user's
     * relationship to userId.
     */
    fun getUserRelationshipUrl(userId: String, networkConfig: INetworkConfiguration): String {
        val builder = Uri.parse(networkConfig.rootUrl).buildUpon()
        builder.appendPath("users").appendPath("me")
               .appendPath("relationships").appendPath(userId)
        return builder.build().toString()
    }

    /**
     * Reads rootUrl from the networkConfig property, unlike the two builders above, which take it
     * as an argument. Each query parameter is added only when it has a usable value.
     */
    fun getFriendsUrl(userId: String, sort: String?, fields: String?, filter: String?, page: Int, per_page: Int): String {
        val builder = Uri.parse(networkConfig.rootUrl).buildUpon()
        builder.appendPath("users").appendPath(userId).appendPath("friends")
        if (!TextUtils.isEmpty(fields)) {
            builder.appendQueryParameter("fields", fields)
        }
        if (!TextUtils.isEmpty(sort)) {
            builder.appendQueryParameter("sort", sort)
        }
        if (!TextUtils.isEmpty(filter)) {
            builder.appendQueryParameter("filter", filter)
        }
        // Page 0 is kept but a negative page is dropped, while per_page must be above 0. For
        // example, page=0 with per_page=0 adds only page=0, and the -1 defaults add neither.
        if (page >= 0) {
            builder.appendQueryParameter("page", page.toString())
        }
        if (per_page > 0) {
            builder.appendQueryParameter("per_page", per_page.toString())
        }
        return builder.build().toString()
    }

    companion object {
        /**
         * Uses the fully qualified class name as the log tag for every FdLog call in this class.
         */
        val TAG = FriendsSubhandler::class.java.name
    }
}
