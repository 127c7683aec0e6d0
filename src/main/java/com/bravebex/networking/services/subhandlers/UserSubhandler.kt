/*
 * Turns a user-info update request into an authenticated PUT to users/{userId} and reports the
 * outcome on the event bus. handle routes the matching requestMean to updateUser. updateUser posts
 * a loading event first and then exactly one loaded or failed event. Each event carries the
 * request identity and the original bundle, so listeners can match results to requests.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialUpdateUserResultEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.google.gson.JsonObject

class UserSubhandler(
        val eventBus: IEventBus,
        tokenProvider: IAuthDataProvider,
        private val networkConfig: INetworkConfiguration,
        private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    /**
     * This is the one value listed here, and handle checks event.requestMean against the same
     * constant; any other requestMean does nothing there.
     */
    override val identitiesCanHandle: List<Int> get() = listOf(SocialRequestEvent.REQUEST_UPDATE_USER_INFO)

    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            SocialRequestEvent.REQUEST_UPDATE_USER_INFO -> {
                val bundle = event.bundle
                updateUser(bundle, event.requestIdentity)
            }
        }
    }

    private fun updateUser(bundle: Bundle, identity: Int) {
        val token = token
        // Bundle.getString with a default returns "me" when the key is missing or holds null, so
        // the request then targets users/me.
        val userId = bundle.getString("userId", "me")

        // Status 0: request in progress
        eventBus.post(SocialUpdateUserResultEvent(identity, SocialBaseEvent.STATUS_LOADING, bundle))

        // Only keys present in the bundle become body fields, so a missing key leaves that field
        // out of the PUT. A present key holding null is sent as JSON null by Gson, and a bundle
        // with none of the four keys sends {}.
        try {
            val jsonParams = JsonObject().apply {
                if (bundle.containsKey("username")) addProperty("username", bundle.getString("username"))
                if (bundle.containsKey("firstname")) addProperty("firstname", bundle.getString("firstname"))
                if (bundle.containsKey("lastname")) addProperty("lastname", bundle.getString("lastname"))
                if (bundle.containsKey("title")) addProperty("title", bundle.getString("title"))
            }

            val response = ApiRequestBuilder.create(networkConfig, fetcher)
                .contentJson()
                .forResource("users")
                .forResource(userId)
                .withJsonBody(jsonParams)
                .withUserToken(token)
                .verb("PUT")
                .execute()

            // This short-circuits, so the response text is parsed only when successWithContent
            // holds. Both checks must pass for a loaded status.
            val result = response.successWithContent() && parseActionResult(response.responseText)

            if (FdLog.isAvailable()) {
                FdLog.d(TAG, String.format("update user profile, url: %s, result: %s", response.request.url, result))
            }

            // Status 1: success, 2: failure
            eventBus.post(SocialUpdateUserResultEvent(
                identity,
                if (result) SocialBaseEvent.STATUS_LOADED else SocialBaseEvent.STATUS_FAILED,
                bundle
            ))
        } catch (e: Exception) {
            // An exception here is logged and reported to listeners as a failure (status 2).
            FdLog.e(TAG, e)
            eventBus.post(SocialUpdateUserResultEvent(identity, SocialBaseEvent.STATUS_FAILED, bundle))
        }
    }
}
