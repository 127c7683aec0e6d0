/*
 * Handles sign-in, provider linking and sign-out on a worker thread, driven by request events from
 * the event bus. A "bravebex" authentication stores its token. Any other provider is POSTed to
 * users/me/providers under that token. Both paths end in loadUser, which caches the raw users/me
 * JSON, parses the profile and provider list, and posts a sticky AuthenticatedEvent. The
 * pendingToken field is the state shared between calls: it gates provider linking, and logout
 * clears it together with cookies and the cached user data. Progress and outcomes reach other code
 * only as eventBus posts.
 */
package com.bravebex.networking.security

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.networking.data.local.UserDataLocalStorage
import com.bravebex.networking.data.repositories.UserDataRepository
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.StubServiceEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.DigitsSecurityContext
import com.bravebex.networking.services.FacebookSecurityContext
import com.bravebex.networking.services.FirebaseSecurityContext
import com.bravebex.networking.services.BravebexSecurityContext
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.AddingProviderResponseEvent
import com.bravebex.networking.services.events.LogoutRequestEvent
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler
import com.bravebex.networking.services.parsers.AuthParser
import com.bravebex.networking.services.parsers.CompletionResponse
import com.google.gson.JsonObject
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ExecutorService

/**
 * The onEvent overloads are the entry points, and each one hands its work to the inherited
 * executeOnThread, built on threadExecutor, because the work makes blocking network calls.
 */
class AuthenticationApiHandler(
    threadExecutor: ExecutorService,
    val eventBus: IEventBus,
    val context: Context,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : AsyncThreadHandler(threadExecutor), IHostedHandler {

    private val authParser = AuthParser()
    /**
     * Holds the last users/me JSON in local storage built from context. loadUser reads it back
     * when the server gives no content, and logout removes it.
     */
    private val userDataRepository : UserDataRepository = UserDataRepository(UserDataLocalStorage(context))

    /**
     * Set only by a "bravebex" authentication. Other providers are attached to the account under
     * this token, so they do nothing until it is set.
     */
    private var pendingToken: String? = null

    override fun requireRegisterSticky(): Boolean = true

    /**
     * The super<IHostedHandler> qualifier picks the interface's dispose rather than the one
     * inherited from AsyncThreadHandler.
     */
    override fun dispose() {
        super<IHostedHandler>.dispose()
    }

    fun onEvent(event : UserAuthenticatedRequestEvent) {
        executeOnThread {
            authenticateThroughServer(event.data)
        }
    }

    fun onEvent(event : LogoutRequestEvent) {
        executeOnThread {
            logout()
        }
    }

    /**
     * StubServiceEvent is accepted and ignored.
     */
    fun onEvent(event : StubServiceEvent) {
    }

    /**
     * A "bravebex" login stores its token and loads the user. Any other provider needs an earlier
     * bravebex token and is dropped silently without one. If attaching fails, the session is
     * cleared through logout.
     */
    fun authenticateThroughServer(data: UserAuthenticatedData) {
        // Example: a "bravebex" event with token "t" sets pendingToken to "t" and loads the user.
        // A later "facebook" event calls requestAddingProvider(data, "t"). On success it loads the
        // user with the returned bravebexToken, which is not written back to pendingToken.
        if (data.provider == "bravebex") {
            setPendingToken(data.providerToken)
            pendingToken?.let(::loadUser)
        } else {
            pendingToken?.let { token ->
                val completionResponse =
                    requestAddingProvider(data, token)
                if (completionResponse.success) {
                    // A successful response with a null bravebexToken loads nothing and posts no
                    // final state.
                    completionResponse.bravebexToken?.let(::loadUser)
                } else {
                    //error processed in post method
                    logout()
                }
            }
        }
    }

    /**
     * Returns the parsed CompletionResponse for a 2xx response with content or a 403. Otherwise it
     * returns a freshly constructed one, whose success flag authenticateThroughServer then reads.
     */
    private fun requestAddingProvider(
        data: UserAuthenticatedData,
        authToken: String
    ): CompletionResponse {
        // Listeners receive STATUS_LOADING before the request is sent.
        eventBus.post(AuthenticatedEvent(SocialBaseEvent.STATUS_LOADING))

        val json = JsonObject()
        json.addProperty("name", data.provider)
        json.addProperty("token", data.providerToken)
        var response = CompletionResponse()
        try {
            val builder = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("users")
                .forResource("me")
                .forResource("providers")
                .withUserToken(authToken)
                .withJsonBody(json)
                .verb("POST")

            val r = builder.contentJson().execute()

            when {
                r.successWithContent() -> {
                    if (FdLog.isAvailable()) {
                        // the response body carries the user token, so it is not logged
                        FdLog.d(
                            TAG,
                            String.format(
                                Locale.ENGLISH,
                                "requestAddingProvider: %d %s",
                                r.responseStatus,
                                builder.url
                            )
                        )
                    }

                    val jsonObject = JSONObject(r.responseText)
                    response = authParser.parseCompletionResponse(jsonObject)

                    eventBus.post(
                        AddingProviderResponseEvent(
                            IResponseEvent.SUCCESS,
                            response.bravebexToken,
                            response.code
                        )
                    )
                }
                // A 403 body is still parsed, so the returned success flag and token come from the
                // server, while the event reports PERMANENT_ERROR.
                r.responseStatus == 403 -> {
                    val jsonObject = JSONObject(r.responseText)
                    response = authParser.parseCompletionResponse(jsonObject)
                    eventBus.post(
                        AddingProviderResponseEvent(
                            IResponseEvent.PERMANENT_ERROR,
                            response.bravebexToken,
                            response.code
                        )
                    )
                }
                else -> {
                    // For example, a 500 posts "Server returns code: 500" and leaves the returned
                    // response at its constructed default.
                    eventBus.post(
                        AddingProviderResponseEvent(
                            IResponseEvent.PERMANENT_ERROR,
                            null,
                            "Server returns code: ${r.responseStatus}"
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Network failures and malformed JSON after a good status end here. The returned
            // response keeps whatever was last assigned before the throw.
            FdLog.e(TAG, "Error in requestAddingProvider: ${e.message}")
            eventBus.post(
                AddingProviderResponseEvent(
                    IResponseEvent.PERMANENT_ERROR,
                    null,
                    "Exception: ${e.message}"
                )
            )
        }

        return response
    }

    /**
     * Fetches the signed-in user, falling back to the cache, and always finishes by posting a
     * sticky AuthenticatedEvent with STATUS_LOADED or STATUS_NOT_AUTHORIZED, even after an
     * exception.
     */
    private fun loadUser(bravebexToken: String) {
        FdLog.d(TAG, "getUser")

        // This bundle travels with the final event, carrying the token and the "me" user id.
        val bundle = Bundle()
        bundle.putString("token", bravebexToken)
        bundle.putString("userId", "me")

        eventBus.post(AuthenticatedEvent(SocialBaseEvent.STATUS_LOADING))
        // The request is limited to USER_FIELDS. "providers" must stay in that list, because
        // parseSecurityContexts reads that array to decide the final state.
        val builder = ApiRequestBuilder.create(networkConfig, fetcher)
            .forResource("users")
            .forResource("me")
            .contentJson()
            .withUserToken(bravebexToken)
            .withParameter("fields", USER_FIELDS)

        var securityContexts: List<ISecurityContext> = emptyList()
        var user: ProfileItem? = null
        try {
            val r = builder.execute()
            // fall back to the cached user data when the server gives no content
            val userResult = if (r.successWithContent()) {
                // The cache is overwritten before parsing, so a later fallback uses this latest
                // copy.
                userDataRepository.saveUserData(r.responseText)
                r.responseText
            } else {
                // This can be null, for example after logout removed the data, and user then stays
                // null.
                userDataRepository.getUserData()
            }

            userResult?.let {
                val profile = authParser.parseProfile(JSONObject(it))
                profile.isOwnProfile = true
                securityContexts = parseSecurityContexts(userResult)
                // user is assigned only after the security contexts parse. Any exception above
                // therefore leaves it null, and the state falls to STATUS_NOT_AUTHORIZED.
                user = profile
            }
        } catch (e: Exception) {
            // Errors are only logged, and the method still goes on to post a NOT_AUTHORIZED event.
            FdLog.e(TAG, e.message.toString())
        }

        // The previous sticky AuthenticatedEvent is cleared, so only the one posted below remains
        // for late subscribers.
        eventBus.removeStickyEvent(AuthenticatedEvent::class.java)
        // An empty provider list gives STATUS_NOT_AUTHORIZED even when a profile was parsed.
        val state = if (user == null || securityContexts.isEmpty())
            SocialBaseEvent.STATUS_NOT_AUTHORIZED
        else
            SocialBaseEvent.STATUS_LOADED

        // The token and bundle are sent even with STATUS_NOT_AUTHORIZED, so subscribers must check
        // the state.
        eventBus.postSticky(
            AuthenticatedEvent(
                state,
                bundle,
                user,
                securityContexts,
                bravebexToken
            )
        )
    }

    /**
     * Maps each entry in "providers" by its name to a security context. Example:
     * [{"name":"facebook"},{"name":"x"}] yields one context and logs one error. Duplicate names
     * each add their own entry.
     */
    private fun parseSecurityContexts(jsonString: String): List<ISecurityContext> {
        val result = ArrayList<ISecurityContext>()
        val jsonObject = JSONObject(jsonString)
        val providers = jsonObject.optJSONArray("providers")

        (0 until providers.length())
                .map { providers.getJSONObject(it) }
                .forEach {
                    // The "" default sends an entry without a name to the else branch.
                    when (it.optString("name", "")) {
                        "facebook" ->
                            result.add(FacebookSecurityContext(FacebookSecurityContext.parseFacebookProvider(it)))
                        "firebase" ->
                            result.add(FirebaseSecurityContext())
                        "digits" ->
                            result.add(DigitsSecurityContext())
                        "bravebex" ->
                            result.add(BravebexSecurityContext())
                        else ->
                            FdLog.e(TAG, "Security context type $it is not handled")
                    }
                }

        return result
    }

    private fun setPendingToken(value: String) {
        pendingToken = value
    }

    /**
     * Clearing the token first means non-bravebex requests are dropped until a new bravebex login.
     */
    private fun logout() {
        pendingToken = null
        clearCookies()
        userDataRepository.removeUserData()
    }

    private fun clearCookies() {
        // From API 22 on, removeAllCookies and flush clear the store. Older versions wrap the
        // removal calls in a CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            FdLog.d(TAG, "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1)
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        } else {
            FdLog.d(TAG, "Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1)
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    companion object {
        private const val TAG = "AuthenticationApiHandler"
        /**
         * Comma-separated field list sent as the "fields" query parameter for users/me.
         */
        private const val USER_FIELDS = "_id,email,username,firstName,lastName,providers,connectionCount,title,referralsCount,achievements,copiedOnboardingDecksAt"
    }
}
