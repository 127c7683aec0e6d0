/*
 * Holds the shared constants of the networking layer: header names, request keys, scopes,
 * categories, field lists and sort orders. It also holds mutable global state (an id counter, the
 * adult-filter flag and the client properties) that getDefaultHeaders reads on each call to build
 * the per-request header map. Since the object is a process-wide singleton, any change to
 * filterAdult or clientConfig affects every header map built afterwards.
 */
package com.bravebex.networking.data

import java.util.concurrent.atomic.AtomicInteger

object NetworkingConstants {

    /**
     * The version, platform and lang values are copied unchanged into the client headers by
     * getDefaultHeaders.
     */
    data class NetworkClientPropertiesContainer(val platform: String, val version: String, val lang: String)

    /**
     * A process-wide counter that starts at 1; reading and incrementing it through its atomic
     * methods keeps the values distinct across threads.
     */
    val nextId: AtomicInteger = AtomicInteger(1)

    const val HEADER_TOTAL_COUNT = "X-Total-Count"
    const val HEADER_SERVER_TIME = "X-Current-Time"
    const val HEADER_RESPONSE_TIME = "X-Response-Time"
    const val HEADER_NO_ADULT = "X-No-Adult"
    const val HEADER_CLIENT_VERSION = "X-Client-Version"
    const val HEADER_CLIENT_PLATFORM = "X-Client-Platform"
    const val HEADER_CLIENT_LANG = "X-Client-Language"
    const val HEADER_REQUEST_ID = "X-Request-Id"
    const val EXTRA_REQUEST_ID = "requestId"
    /**
     * Read fresh on each getDefaultHeaders call, so a change only affects maps built after it; the
     * default true sends "1".
     */
    var filterAdult = true
    /**
     * Stays null until assigned; while it is null, no client version, platform or language headers
     * are sent.
     */
    var clientConfig: NetworkClientPropertiesContainer? = null

    /**
     * Builds a new HashMap on every call, so callers may change the result without touching shared
     * state. For example, with filterAdult false and clientConfig null the result is just
     * {X-No-Adult: "0"}; once clientConfig is set, it holds four entries.
     */
    fun getDefaultHeaders(): Map<String, String> {
        val result = hashMapOf<String, String>()
        result[HEADER_NO_ADULT] = if (filterAdult) "1" else "0"
        // The three client headers are added together or not at all, depending only on whether
        // clientConfig is null.
        clientConfig?.let {
            result[HEADER_CLIENT_VERSION] = it.version
            result[HEADER_CLIENT_PLATFORM] = it.platform
            result[HEADER_CLIENT_LANG] = it.lang
        }
        return result
    }

    // facebook scope
    const val FACEBOOK_PRIVATE_SCOPE = "private"
    const val FACEBOOK_PUBLIC_SCOPE = "public"
    const val FACEBOOK_FRIENDS_SCOPE = "friends"
    const val FACEBOOK_DELETED_SCOPE = "deleted"

    // other
    const val FRIENDS_SCOPE = "Friends"
    const val DEFAULT_USERID = "me"
    /**
     * The escaped dollar followed by a template of DEFAULT_USERID gives "$me".
     */
    const val DOLLAR_DEFAULT_USERID = "\$$DEFAULT_USERID"
    const val FOLLOWERS_SCOPE = "Followers"
    const val FOLLOWED_SCOPE = "FollowedUsers"
    const val VALUE_FILTER_APPROVED = "approved"
    const val EXTRA_REACTIONS = "reactions"
    const val EXTRA_FEEDV2 = "feedV2"
    const val EXTRA_DECK = "deck"
    const val EXTRA_EMOJI = "emoji"
    const val EXTRA_SOURCE = "source"
    const val EXTRA_RESOURCE = "resource"
    const val EXTRA_TYPE = "type"
    /**
     * METATAG_ARTICLE and RESOURCE_TYPE_ARTICLE hold the same string "text", so comparisons
     * against either match the same values.
     */
    const val METATAG_ARTICLE = "text"
    const val RESOURCE_TYPE_ARTICLE = "text"
    const val RESOURCE_TYPE_VIDEO = "video"
    const val EXTRA_FILTER = "filter"
    const val EXTRA_TRENDING = "trending"
    const val EXTRA_MESSAGE = "message"
    const val EXTRA_INDEX = "index"
    const val EXTRA_QUERY = "query"
    const val EXTRA_PAGE = "page"
    const val EXTRA_PER_PAGE = "per_page"
    const val EXTRA_URL = "url"
    const val EXTRA_INTERVAL = "interval"
    const val EXTRA_ITEM = "item"
    const val EXTRA_UID = "uid"
    const val EXTRA_CONNECTION_LIMIT = "connectionLimit"
    const val EXTRA_LIMIT = "limit"
    const val EXTRA_SKIP = "skip"
    const val EXTRA_USER_DECKS = "decks"
    const val EXTRA_FIELDS = "fields"
    const val EXTRA_SORT = "sort"
    const val EXTRA_PROVIDERS = "providers"
    const val EXTRA_FACEBOOK_TOKEN = "facebookToken"
    const val EXTRA_USERNAME = "username"
    const val EXTRA_FIRSTNAME = "firstname"
    const val EXTRA_LASTNAME = "lastname"
    const val EXTRA_PAYLOADS = "payloads"
    const val EXTRA_USER_DESCRIPTION = "title"
    const val EXTRA_PHONES = "contacts"
    const val EXTRA_REMOVABLE_USER_DECKS = "removableDecks"
    const val EXTRA_DECK_ID = "deckId"
    const val EXTRA_SCOPE = "scope"
    const val EXTRA_ID = "id"
    const val EXTRA_TOKEN = "token"
    const val EXTRA_EVENTID = "eventId"
    const val EXTRA_RESOURCEID = "resourceid"
    const val EXTRA_FACEBOOK = "facebook"
    const val EXTRA_TWITTER = "twitter"
    const val EXTRA_USERID = "userId"
    const val EXTRA_RATING = "rating"
    const val EXTRA_INCLUDE_NOT_SAFE = "includeNotSafe"
    const val EXTRA_SHARE_ID = "shareId"
    const val EXTRA_ALLOW_UNAUTHORIZED = "allowUnauthorized"

    const val SOURCE_ID_TRENDING = "trending"
    const val SOURCE_ID_FEED = "feed"

    /**
     * Error codes are slash-separated strings that are compared as whole values.
     */
    const val ERROR_ADD_PROVIDER_ACCOUNT_USED_BY_ANOTHER = "providers/account-used-by-another-user"
    const val ERROR_ADD_PROVIDER_ACCOUNT_ALREADY_LINKED = "providers/another-account-already-linked"
    const val ERROR_ADD_PROVIDER_PHONE_USED_BY_ANOTHER = "register/phone-used-by-another-user"
    const val EXTRA_SUCCESS_FOLLOW_RESPONSE = "followResponse"

    /**
     * Category keys are lowercase, and multi-word ones use underscores, as in
     * "arts_entertainment".
     */
    const val CATEGORY_ALL = "all"
    const val CATEGORY_NEWS = "news"
    const val CATEGORY_VR = "vr"
    const val CATEGORY_LIFESTYLE = "lifestyle"
    const val CATEGORY_BUSINESS = "business"
    const val CATEGORY_POLITICS = "politics"
    const val CATEGORY_HEALTH = "health"
    const val CATEGORY_ARTS_ENTERTAINMENTS = "arts_entertainment"
    const val CATEGORY_SCIENCE_TECH = "science_tech"
    const val CATEGORY_SPORTS = "sports"
    const val CATEGORY_SOCIAL = "social"
    const val CATEGORY_FOOD = "food"
    const val CATEGORY_BEAUTY = "beauty"
    const val CATEGORY_TRAVEL = "travel"
    const val CATEGORY_GAMING = "gaming"
    const val CATEGORY_HUMOR_MEMES = "humor_memes"

    const val AUTH_URL = "/auth/facebook"
    const val AUTH_RESULT_URL = "/auth/result"

    /**
     * Field lists are comma-separated with no spaces, so they can be passed as one string value,
     * for example under EXTRA_FIELDS.
     */
    const val DEFAULT_FIELDS = "email,username,firstName,lastName,accessToken,connectionCount"
    const val DEFAULT_PROFILE_FIELDS = "email,username,firstName,lastName,accessToken,facebookToken,connectionCount,title,referralsCount,achievements"
    const val DEFAULT_FRIENDS_FIELDS = "email,username,firstName,lastName,connectionCount,title,isFollower,isFollowed,isTopFriend"
    /**
     * Dotted entries such as source.title or reaction.user name subfields of a nested object
     * instead of top-level fields.
     */
    const val DEFAULT_REACTED_RESOURCES_FIELDS = "icon,title,duration,metaTags,viewCount,reactionCount,created_ts,totalConnectionCount,details,count,myReaction,isBookmarkedByMe,ownerFacebookId,description,url,author,pubDate,type,notSafe,source._id,source.title,source.iconUrl,source.type,source.notSafe,source.rssUrl,reaction.type,reaction.user,reaction.created,reaction.created_ts,connections.username,connections.firstName,connections.lastName"
    const val DEFAULT_EVENTS_FIELDS = "type,payload,created_ts,creator,isRead,isFollowing,target"
    const val DEFAULT_SOURCES_FIELDS = "title,description,url,iconUrl,rssUrl"
    const val DEFAULT_DECKS_FIELDS = "title,category,sources,owner,referencesCount"
    /**
     * Each sort value is a single field name with a leading "-", and the names can be dotted, as
     * in "-reaction.created".
     */
    const val DEFAULT_REACTED_RESOURCES_SORT = "-reaction.created"
    const val DEFAULT_EVENTS_SORT = "-created"
    const val DEFAULT_DIVE_SORT = "-score"
    const val DEFAULT_LOG_HISTORY_SORT = "-created"
    const val DEFAULT_FEED_SORT = "-created"
    const val DEFAULT_SOURCES_SORT = "-referencesCount"
    const val DEFAULT_DECKS_SORT = "-referencesCount"

    const val VOYAGER_ACHIEVEMENT = "voyager"

    const val REFERRER_USERID = "referrer_userid"

    /**
     * The three event scopes are distinct integers 0, 1 and 2, so they can be told apart with a
     * plain equality check.
     */
    const val EVENTS_SCOPE_PUBLIC = 0
    const val EVENTS_SCOPE_ME = 1
    const val EVENTS_SCOPE_FRIEND = 2
}
