/*
 * Signs and sends OAuth 1.0 requests to the Twitter API in answer to TwitterRequestEvent messages,
 * and posts TwitterResponse or TwitterAuthUrlResponse results back on the event bus. onEvent
 * routes each request to one of three flows: fetch a request token and build the authorize URL,
 * swap the stored verifier and request token for an access token and secret, or post a status.
 * Tokens, secret and verifier are kept in private SharedPreferences named after TAG. So the flows
 * depend on order: setVerifiers must run before the access-token swap, and that swap must succeed
 * before posting. Input checks run on the caller's thread, and network calls run on the executor
 * through executeOnThread.
 */
package com.bravebex.networking.services

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.R
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.events.TwitterAuthUrlResponse
import com.bravebex.networking.services.events.TwitterRequestEvent
import com.bravebex.networking.services.events.TwitterResponse
import com.bravebex.networking.services.network.ApiRequestBuilder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.regex.Pattern
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The context is used both to read the consumer key and secret resources and to reach the
 * preferences file shared by the companion helpers.
 */
class TwitterApiHandler(
    threadExecutor: ExecutorService,
    val eventBus: IEventBus,
    val context: Context
) : AuthorizedApiBaseHandler(threadExecutor) {

    /**
     * Static helpers hold all signing and preference logic. setVerifiers and getVerifiers are
     * public so other code can store the callback values before the access-token request.
     */
    companion object {
        private const val TAG = "TwitterApiHandler"
        private const val PREF_VERIFIER = "verifier"
        private const val PREF_ACCESS_TOKEN = "accessToken"
        private const val PREF_SECRET = "secret"
        private const val PREF_REQUEST_TOKEN = "requestToken"

        /**
         * Stores the token secret from the access-token swap; postTweet later passes it as
         * tokenSecret when signing. apply updates memory at once and writes to disk in the
         * background.
         */
        private fun saveSecret(context: Context, secret: String) {
            context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_SECRET, secret)
                .apply()
        }

        private fun saveAccessToken(context: Context, accessToken: String) {
            context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_ACCESS_TOKEN, accessToken)
                .apply()
        }

        /**
         * Returns an empty string when nothing is stored, and callers treat empty as missing.
         */
        private fun getSecret(context: Context): String =
            context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .getString(PREF_SECRET, "") ?: ""

        private fun getAccessToken(context: Context): String =
            context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .getString(PREF_ACCESS_TOKEN, "") ?: ""

        /**
         * Turns URLEncoder's form encoding into RFC3986 encoding. For example, "a b*~" becomes
         * "a+b*%7E" from URLEncoder, and the loop then rewrites it to "a%20b%2A~".
         */
        private fun percentEncode(input: String): String {
            // RFC3986 rules:
            // A-Z, a-z, 0-9, "-", ".", "_", "~" are unreserved
            // %-encode everything else
            val encoded = try {
                URLEncoder.encode(input, "UTF-8")
            } catch (e: Exception) {
                // If encoding throws, the error is logged and the loop runs over an empty string,
                // so the result is empty.
                FdLog.e(TAG, e)
                ""
            }

            var output = ""
            var i = 0
            while (i < encoded.length) {
                val ch = encoded[i]

                when (ch) {
                    '*' -> output += "%2A"
                    '+' -> output += "%20"
                    '%' -> {
                        // check that this is the literal sequence '%7E'
                        if (i + 1 < encoded.length && encoded[i + 1] == '7' && encoded[i + 2] == 'E') {
                            output += "~"
                            // Skips the two hex digits; the i++ below then moves past the last
                            // one.
                            i += 2
                        } else {
                            output += ch
                        }
                    }
                    else -> output += ch
                }
                i++
            }

            return output
        }

        /**
         * A UUID without dashes gives 32 hex characters, which are all unreserved, so the
         * percentEncode call in createOAuthParams leaves them unchanged.
         */
        private fun generateNonce(): String {
            val nonce = UUID.randomUUID().toString()
            return nonce.replace("-", "")
        }

        /**
         * Parameters are joined in the map's own iteration order, so callers must pass a sorted
         * map to get the canonical base string. The joined string is then encoded again, so
         * "a=1&b=2" goes in as "a%3D1%26b%3D2".
         */
        private fun buildSignature(
            method: String,
            url: String,
            parameters: Map<String, String>,
            consumerSecret: String,
            tokenSecret: String
        ): String {
            val param = parameters.map {
                "${percentEncode(it.key)}=${percentEncode(it.value)}"
            }.joinToString("&")

            val signStr = "$method&${percentEncode(url)}&${percentEncode(param)}"

            // With an empty tokenSecret, as in fetchRequestToken, the key is the encoded consumer
            // secret followed by a bare "&".
            val key = "${percentEncode(consumerSecret)}&${percentEncode(tokenSecret)}"

            return hmacSha1(signStr, key)
        }

        /**
         * Both strings are converted with Kotlin's default UTF-8 encoding. The raw MAC bytes are
         * Base64-encoded to get the signature text.
         */
        private fun hmacSha1(text: String, key: String): String {
            val signingKey = key.toByteArray()
            val keySpec = SecretKeySpec(signingKey, "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(keySpec)
            val result = mac.doFinal(text.toByteArray())
            return String(Base64.encode(result, Base64.DEFAULT))
        }

        /**
         * Each call makes a fresh nonce and a timestamp in whole seconds, so every request is
         * signed over new values. The returned map is mutable because callers add oauth_token,
         * status and the signature.
         */
        private fun createOAuthParams(context: Context): MutableMap<String, String> {
            return mutableMapOf(
                "oauth_consumer_key" to context.getString(R.string.twitter_key),
                "oauth_nonce" to percentEncode(generateNonce()),
                "oauth_signature_method" to "HMAC-SHA1",
                "oauth_timestamp" to (System.currentTimeMillis() / 1000).toString(),
                "oauth_version" to "1.0"
            )
        }

        /**
         * Changes the caller's map: oauth_signature is added after the signature is computed, so
         * the signature never covers itself. It is percent-encoded because Base64 output can
         * contain '+', '/' and '='.
         */
        private fun buildAuthorizationHeader(
            context: Context,
            method: String,
            url: String,
            parameters: MutableMap<String, String>,
            tokenSecret: String
        ): String {
            val consumerSecret = context.getString(R.string.twitter_secret)
            parameters["oauth_signature"] = percentEncode(buildSignature(method, url, parameters, consumerSecret, tokenSecret))

            // status is signed but left out of the header because postTweet sends it in the query
            // string. The header has the form OAuth oauth_consumer_key="…",oauth_nonce="…",…, with
            // values other than the signature written as they are.
            val headerParams = parameters.filter { it.key != "status" }.map {
                "${it.key}=\"${it.value}\""
            }.joinToString(",")

            return "OAuth $headerParams"
        }

        /**
         * Writes both values in one edit, so they are applied together.
         */
        fun setVerifiers(context: Context, verifier: String, requestToken: String) {
            context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_VERIFIER, verifier)
                .putString(PREF_REQUEST_TOKEN, requestToken)
                .apply()
        }

        /**
         * Missing values come back as empty strings; requestAccessToken checks only the verifier.
         */
        fun getVerifiers(context: Context): Pair<String, String> {
            val pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            val verifier = pref.getString(PREF_VERIFIER, "") ?: ""
            val requestToken = pref.getString(PREF_REQUEST_TOKEN, "") ?: ""
            return Pair(verifier, requestToken)
        }
    }

    /**
     * Any requestMean not listed here is ignored, and no response is posted.
     */
    fun onEvent(event: TwitterRequestEvent) {
        when (event.requestMean) {
            TwitterRequestEvent.REQUEST_TWITTER_ACCESS_TOKEN -> requestAccessToken(event)
            TwitterRequestEvent.REQUEST_TWITTER_POST -> postTweet(event)
            TwitterRequestEvent.REQUEST_AUTH_URL -> requestAuthUrl(event)
        }
    }

    private fun postTweet(event: TwitterRequestEvent) {
        val status = event.bundle?.getString(TwitterRequestEvent.STATUS)

        if (TextUtils.isEmpty(status)) {
            FdLog.d(TAG, "Status is empty in request tweet")
            // An empty status gets code 2, the same code posted when the network call fails below.
            eventBus.post(TwitterResponse(event.requestId, event.requestMean, 2))
            return
        }

        val accessToken = getAccessToken(context)

        if (TextUtils.isEmpty(accessToken)) {
            FdLog.d(TAG, "Access token is empty in request tweet")
            eventBus.post(TwitterResponse(event.requestId, event.requestMean, 3))
            return
        }

        // Keys added to the SortedMap stay in alphabetical order, so oauth_token falls among the
        // oauth_ entries and status comes last, keeping the signature base string canonical.
        val params = createOAuthParams(context)
        val sortedParams = params.toSortedMap()
        sortedParams["oauth_token"] = accessToken
        sortedParams["status"] = status ?: ""

        executeOnThread {
            val url = "${ConstantsNetworkConfiguration.twitterApiUrl}/1.1/statuses/update.json"
            // The signed URL has no query string, while the request URL carries the encoded
            // status. This matches the rule that query parameters are signed as normal parameters.
            val response = ApiRequestBuilder.createJson("$url?status=${percentEncode(status ?: "")}")
                .withHeader("Authorization", buildAuthorizationHeader(context, "POST", url, sortedParams, getSecret(context)))
                .verb("POST")
                .execute()
            if (response.successWithContent()) {
                eventBus.post(TwitterResponse(event.requestId, event.requestMean, 1))
            } else {
                eventBus.post(TwitterResponse(event.requestId, event.requestMean, 2))
            }
        }
    }

    /**
     * A stored access token skips the swap. Otherwise the stored verifier and request token are
     * exchanged for a token and secret.
     */
    private fun requestAccessToken(event: TwitterRequestEvent) {
        val accessToken = getAccessToken(context)
        if (!TextUtils.isEmpty(accessToken)) {
            // Chaining pops the next request mean from the shared nextRequests collection and
            // re-posts the event with the same id and bundle. So the response comes only from the
            // last request in the chain.
            if (event.nextRequests.size > 0) {
                eventBus.post(TwitterRequestEvent(event.requestId, event.nextRequests.pop(), event.nextRequests, event.bundle))
            } else {
                eventBus.post(TwitterResponse(event.requestId, event.requestMean, 1))
            }
            return
        }
        val (verifier, requestToken) = getVerifiers(context)
        if (TextUtils.isEmpty(verifier)) {
            FdLog.d(TAG, "verifier is empty in request access token")
            eventBus.post(TwitterResponse(event.requestId, event.requestMean, 3))
            return
        }
        val params = createOAuthParams(context)
        val sortedParams = params.toSortedMap()
        // requestToken is not checked and may be empty here.
        sortedParams["oauth_token"] = requestToken
        sortedParams["oauth_verifier"] = verifier

        executeOnThread {
            val url = "${ConstantsNetworkConfiguration.twitterApiUrl}/oauth/access_token"
            val response = ApiRequestBuilder.createJson(url)
                .withHeader("Authorization",
                    buildAuthorizationHeader(context, "POST", url, sortedParams, getSecret(context)))
                .verb("POST")
                .execute()
            if (response.successWithContent()) {
                var accessTokenObtained = false
                var secretObtained = false
                // The lazy match stops at the first '&'. For
                // "oauth_token=abc&oauth_token_secret=xyz&user_id=1" it yields "abc", and the
                // second pattern yields "xyz". A value not followed by '&' is not found.
                val tokenPattern = "oauth_token=.*?&"
                var p = Pattern.compile(tokenPattern)
                var m = p.matcher(response.responseText)
                if (m.find()) {
                    val token = m.group().replace("oauth_token=", "").replace("&", "")
                    if (!TextUtils.isEmpty(token)) {
                        accessTokenObtained = true
                        saveAccessToken(context, token)
                    }
                }

                val secretPattern = "oauth_token_secret=.*?&"
                p = Pattern.compile(secretPattern)
                m = p.matcher(response.responseText)
                if (m.find()) {
                    val secret = m.group().replace("oauth_token_secret=", "").replace("&", "")
                    if (!TextUtils.isEmpty(secret)) {
                        secretObtained = true
                        saveSecret(context, secret)
                    }
                }

                // The chain goes on even if neither value was found; success or failure is
                // reported only when no requests remain.
                if (event.nextRequests.size > 0) {
                    eventBus.post(TwitterRequestEvent(event.requestId, event.nextRequests.pop(), event.nextRequests, event.bundle))
                } else {
                    if (accessTokenObtained && secretObtained) {
                        eventBus.post(TwitterResponse(event.requestId, event.requestMean, 1))
                    } else {
                        eventBus.post(TwitterResponse(event.requestId, event.requestMean, 2))
                    }
                }
            } else {
                eventBus.post(TwitterResponse(event.requestId, event.requestMean, 2))
            }
        }

    }

    private fun requestAuthUrl(event: TwitterRequestEvent) {
        // The whole flow runs on the executor because fetchRequestToken makes a blocking network
        // call.
        executeOnThread {
            val requestToken = fetchRequestToken()
            if (requestToken.isNotEmpty()) {
                // The token is put into the URL as it is, and it is also returned so the caller
                // can store it later through setVerifiers.
                val authUrl = "${ConstantsNetworkConfiguration.twitterApiUrl}/oauth/authorize?oauth_token=$requestToken"
                eventBus.post(TwitterAuthUrlResponse(event.requestId, SocialBaseEvent.STATUS_LOADED, authUrl, requestToken))
            } else {
                eventBus.post(TwitterAuthUrlResponse(event.requestId, SocialBaseEvent.STATUS_FAILED))
            }
        }
    }

    /**
     * Signs with no oauth_token and an empty token secret, since no token exists yet. It blocks,
     * and returns an empty string when the request fails or no oauth_token value followed by '&'
     * is found.
     */
    private fun fetchRequestToken(): String {
        val params = createOAuthParams(context)
        val sortedParams = params.toSortedMap()

        val url = "${ConstantsNetworkConfiguration.twitterApiUrl}/oauth/request_token"
        val response = ApiRequestBuilder.createJson(url)
            .withHeader("Authorization",
                buildAuthorizationHeader(context, "POST", url, sortedParams, ""))
            .verb("POST")
            .execute()

        if (response.successWithContent()) {
            val tokenPattern = "oauth_token=.*?&"
            val p = Pattern.compile(tokenPattern)
            val m = p.matcher(response.responseText)
            if (m.find()) {
                val token = m.group().replace("oauth_token=", "").replace("&", "")
                if (!TextUtils.isEmpty(token)) {
                    return token
                }
            }
        }
        return ""
    }
}
