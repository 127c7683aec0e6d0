/*
 * Exchanges a Facebook access token for a session token on a background thread, and reports the
 * outcome as an event. A LoginFacebookRequestEvent arriving through onEvent starts a POST to
 * auth/facebook with the token in a JSON body. A successful response with content is parsed for
 * session_token and posted as SUCCESS. A failed response, or an exception anywhere (network,
 * parsing, a missing key), is posted as TEMPORARY_ERROR with a null token, so callers always hear
 * back with the original request attached.
 */
package com.bravebex.authentication.facebook.handlers

import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler
import com.google.gson.JsonObject
import org.json.JSONObject
import java.util.concurrent.ExecutorService

class FacebookLoginHandler(private val eventBus: IEventBus,
                           private val networkConfig: INetworkConfiguration,
                           private val fetcher: IFetcher,
                           threadExecutor: ExecutorService) : AsyncThreadHandler(threadExecutor), IHostedHandler {

    override fun dispose() {
        // Delegates to IHostedHandler's dispose, named explicitly through the super qualifier.
        super<IHostedHandler>.dispose()
    }

    override fun requireRegisterSticky(): Boolean {
        return false
    }

    fun onEvent(event: LoginFacebookRequestEvent) {
        // onEvent returns at once; the request and the posting of the response both run on the
        // executor thread.
        executeOnThread(Runnable {
            try {
                val response = ApiRequestBuilder
                        .create(networkConfig, fetcher)
                        .forResource("auth")
                        .forResource("facebook")
                        .verb("POST")
                        .withJsonBody(JsonObject().apply {
                            addProperty("access_token", event.token)
                        })
                        .contentJson()
                        .execute()
                // Only a success with content is parsed, so an empty successful body is reported
                // as TEMPORARY_ERROR rather than reaching the JSON parser.
                if (response.successWithContent()) {
                    eventBus.post(LoginFacebookResponseEvent(event,
                            IResponseEvent.SUCCESS,
                            extractSessionToken(response.responseText)
                    ))
                } else {
                    eventBus.post(LoginFacebookResponseEvent(event, IResponseEvent.TEMPORARY_ERROR, null))
                }
            } catch (e: Exception) {
                // This code never reports PERMANENT_ERROR; every failure, including a parse error
                // from extractSessionToken, lands here as TEMPORARY_ERROR.
                eventBus.post(LoginFacebookResponseEvent(event, IResponseEvent.TEMPORARY_ERROR, null))
            }
        })
    }

    private fun extractSessionToken(content: String): String {
        // This throws if the body is not a JSON object or lacks session_token, and the catch in
        // onEvent turns that into TEMPORARY_ERROR.
        return JSONObject(content).getString("session_token")
    }
}
