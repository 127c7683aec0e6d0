/*
 * Turns a BravebexAuthRequestEvent from the event bus into an HTTP POST on a worker thread and
 * posts the outcome back on the same bus as a BravebexAuthResponseEvent. With a permanent key in
 * the request it logs in at auth/bravebex, and without one it registers at register/bravebex. A
 * 200 reply is parsed for a session token and the bravebex provider id. Every failure path,
 * including thrown exceptions, still ends in a response event that carries the original request.
 */
package com.bravebex.fulldiveauth.handlers

import android.os.Bundle

import com.bravebex.fulldiveauth.events.BravebexAuthRequestEvent
import com.bravebex.fulldiveauth.events.BravebexAuthResponseEvent
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.cast
import com.bravebex.infrastructure.toList
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler

import java.util.concurrent.ExecutorService

import org.json.JSONObject

/**
 * Runs its work through AsyncThreadHandler on the given executor, and every request it handles
 * shares eventBus, networkConfiguration and fetcher.
 */
class BravebexAuthHandler (
    threadExecutor: ExecutorService,
    private val eventBus: IEventBus,
    private val networkConfiguration: INetworkConfiguration,
    private val fetcher: IFetcher) : AsyncThreadHandler(threadExecutor), IHostedHandler {

    override fun requireRegisterSticky(): Boolean = false

    companion object {
        private val logTag = BravebexAuthHandler::class.java.simpleName
        /**
         * TAG exposes the class's simple name, which the catch block below uses as its log tag.
         */
        val TAG: String
            get() = logTag
    }

    @Suppress("UNUSED")
    fun onEvent(event: BravebexAuthRequestEvent) {
        // All branches run off the caller's thread, and each outcome is reported back as a
        // BravebexAuthResponseEvent, never as a return value.
        executeOnThread {
            try {
                // A stored permanent key means auth/bravebex is called with it, and no key means
                // register/bravebex is called instead.
                if (event.permanentKey != null) {
                    // The stored key is sent as the credentials field of the JSON body built from
                    // this Bundle.
                    val response = ApiRequestBuilder.create(networkConfiguration, fetcher)
                        .contentJson()
                        .forResource("auth")
                        .forResource("bravebex")
                        .withJsonBodyFromBundle(Bundle().apply {
                            putString("credentials", event.permanentKey)
                        })
                        .verb("POST")
                        .execute()
                    when (response.responseStatus) {
                        200 -> {
                            // Both values come from the same body. If it lacks profile.providers
                            // or a single bravebex entry, parseBravebexProviderId throws and the
                            // catch posts TEMPORARY_ERROR instead of SUCCESS.
                            val sessionId = parseSessionToken(response.responseText)
                            val permanentKey = parseBravebexProviderId(response.responseText)
                            eventBus.post(BravebexAuthResponseEvent(
                                event,
                                IResponseEvent.SUCCESS,
                                sessionId,
                                permanentKey
                            ))
                        }
                        // Only 400 counts as permanent, and the event carries the body's message
                        // field, or an empty string when it is absent. A 401 or 500, for example,
                        // falls to the else branch and is reported as temporary, with the status
                        // in the text.
                        400 -> eventBus.post(BravebexAuthResponseEvent(
                            event,
                            IResponseEvent.PERMANENT_ERROR,
                            "",
                            null,
                            parseMessage(response.responseText)
                        ))
                        else -> eventBus.post(BravebexAuthResponseEvent(
                            event,
                            IResponseEvent.TEMPORARY_ERROR,
                            "",
                            null,
                            "Response status is ${response.responseStatus}"
                        ))
                    }
                } else {
                    // Registration sends no body. Its 200 reply is read exactly like a login
                    // reply, so a permanent key is taken from profile.providers here as well.
                    val response = ApiRequestBuilder.create(networkConfiguration, fetcher)
                        .contentJson()
                        .forResource("register")
                        .forResource("bravebex")
                        .verb("POST")
                        .contentJson()
                        .execute()
                    // Unlike login, no status here is treated as permanent, so every non-200 reply
                    // is temporary.
                    when (response.responseStatus) {
                        200 -> {
                            val sessionId = parseSessionToken(response.responseText)
                            val permanentKey = parseBravebexProviderId(response.responseText)
                            eventBus.post(BravebexAuthResponseEvent(
                                event,
                                IResponseEvent.SUCCESS,
                                sessionId,
                                permanentKey
                            ))
                        }
                        else -> eventBus.post(BravebexAuthResponseEvent(
                            event,
                            IResponseEvent.TEMPORARY_ERROR,
                            "",
                            null,
                            "Response status is ${response.responseStatus}"
                        ))
                    }
                }
            } catch (e: Exception) {
                // Network failures and JSON errors from the parse helpers land here alike, so a
                // 400 whose body is not valid JSON also ends up as TEMPORARY_ERROR, with the
                // exception message.
                FdLog.e(TAG,"Error in bravebex auth: ${e.message}")
                eventBus.post(BravebexAuthResponseEvent(
                    event,
                    IResponseEvent.TEMPORARY_ERROR,
                    "",
                    null,
                    e.message
                ))
            }
        }
    }

    private fun parseMessage(jsonStr: String): String {
        val jsonObject = JSONObject(jsonStr)
        return jsonObject.optString("message", "")
    }

    /**
     * A missing session_token yields an empty string rather than an exception, so a SUCCESS event
     * may carry an empty session id.
     */
    private fun parseSessionToken(jsonStr: String): String {
        val jsonObject = JSONObject(jsonStr)
        return jsonObject.optString("session_token", "")
    }
    /**
     * profile.providers must hold exactly one entry named "bravebex". Zero or two or more matches
     * make single() throw, and a missing field makes the getters throw.
     */
    private fun parseBravebexProviderId(jsonStr: String): String {
        val jsonObject = JSONObject(jsonStr)
        val profileJsonObject = jsonObject.getJSONObject("profile")
        val providersJsonArray = profileJsonObject.getJSONArray("providers")
        return providersJsonArray.toList().cast<JSONObject>().single { provider -> provider.getString("name") == "bravebex" }.getString("id")
    }


}
