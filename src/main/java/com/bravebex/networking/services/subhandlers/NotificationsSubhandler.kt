/*
 * Handles two request kinds from the event bus: fetching the available push topics and registering
 * a device token with the server. Each path posts a loading event, sends one request through
 * ApiRequestBuilder and then posts a single final event with a loaded or failed status. Exceptions
 * are logged and turned into a failed status. Device registration first checks the user token and
 * then the bundle's device token, and posts a terminal event with no request when either is empty.
 * parsePushTopics and parseActionResult turn response bodies into the values the final events
 * carry.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle
import android.text.TextUtils

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialPushTopicsEvent
import com.bravebex.networking.events.SocialRegistrationDeviceEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.google.gson.JsonObject

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException

class NotificationsSubhandler(
    val eventBus: IEventBus,
    tokenProvider: IAuthDataProvider,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) :
    SocialSubhandler(tokenProvider) {

    /**
     * These two identities match the two branches of handle; any other requestMean is ignored.
     */
    override val identitiesCanHandle: List<Int>
        get() = listOf(
            SocialRequestEvent.REQUEST_PUSH_TOPICS,
            SocialRequestEvent.REQUEST_REGISTRATION_DEVICE
        )

    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            SocialRequestEvent.REQUEST_PUSH_TOPICS -> requestPushTopics(
                event.bundle, event.requestIdentity
            )
            SocialRequestEvent.REQUEST_REGISTRATION_DEVICE -> registerDevice(
                event.bundle, event.requestIdentity
            )
            else -> {}
        }
    }

    /**
     * No emptiness check on the token happens here: the loading event is always posted and the
     * request is sent with whatever token the base class gives.
     */
    private fun requestPushTopics(bundle: Bundle, requestIdentity: Int) {
        var list: ArrayList<String>? = null
        eventBus.post(
            SocialPushTopicsEvent(requestIdentity, SocialBaseEvent.STATUS_LOADING)
        )

        try {
            val response = ApiRequestBuilder
                .create(networkConfig, fetcher)
                .withUserToken(token)
                .forResource("notification")
                .forResource("available-topics")
                .execute()

            // A failed or empty response leaves list null, which gives FAILED below.
            if (!response.successWithContent()) {
                FdLog.e(TAG, "requested topics list is empty")
            } else {
                list = parsePushTopics(response.responseText)
            }
        } catch (e: Exception) {
            // Exceptions, including malformed topic JSON rethrown by parsePushTopics, are logged
            // at debug level and leave list null.
            FdLog.d(TAG, "push topics request", e)
        }
        // An empty JSON array still gives a non-null empty list, so it reports LOADED with no
        // topics.
        eventBus.post(
                SocialPushTopicsEvent(requestIdentity,
                    if (list != null) {
                        SocialBaseEvent.STATUS_LOADED
                    } else {
                        SocialBaseEvent.STATUS_FAILED
                    },
                bundle,
                list
            )
        )
    }

    /**
     * The user token is checked first, so a call missing both tokens reports NOT_AUTHORIZED rather
     * than FAILED.
     */
    private fun registerDevice(bundle: Bundle, requestIdentity: Int) {
        val token = token
        val deviceToken = bundle.getString("token")
        if (TextUtils.isEmpty(token)) {
            eventBus.post(
                SocialRegistrationDeviceEvent(
                    requestIdentity,
                    SocialBaseEvent.STATUS_NOT_AUTHORIZED,
                    bundle
                )
            )
            return
        }
        if (deviceToken.isNullOrEmpty()) {
            eventBus.post(
                SocialRegistrationDeviceEvent(
                    requestIdentity,
                    SocialBaseEvent.STATUS_FAILED,
                    bundle
                )
            )
            return
        }
        // Unlike the final events, this loading event carries no bundle.
        eventBus.post(
            SocialRegistrationDeviceEvent(
                requestIdentity,
                SocialBaseEvent.STATUS_LOADING
            )
        )
        // success is parseActionResult's answer for a successful response with content, and false
        // for any other response or any exception.
        val success = try {
            // The PUT body is a JSON object holding only the device token under "token".
            val body = JsonObject().apply {
                addProperty("token", deviceToken)
            }

            val response = ApiRequestBuilder
                .create(networkConfig, fetcher)
                .forResource("notifications")
                .forResource("register-device")
                .withUserToken(token)
                .contentJson()
                .withJsonBody(body)
                .verb("PUT")
                .execute()

            if (response.successWithContent()) {
                val responseText = response.responseText
                parseActionResult(responseText)
            } else {
                FdLog.e(TAG, "registration device failed")
                false
            }
        } catch (e: Exception) {
            FdLog.d(TAG, "registration device request", e)
            false
        }
        eventBus.post(
            SocialRegistrationDeviceEvent(
                requestIdentity,
                if (!success) {
                    SocialBaseEvent.STATUS_FAILED
                } else {
                    SocialBaseEvent.STATUS_LOADED
                },
                bundle
            )
        )
    }

    /**
     * Topics keep the array's order, and an empty array gives an empty list because 0..-1 is an
     * empty range.
     */
    private fun parsePushTopics(text: String): ArrayList<String> {
        val list = ArrayList<String>()
        // Malformed JSON is logged and thrown on, so a successful response with it ends in status 2.
        return try {
            val array = JSONArray(text)
            val length = array.length()
            for (i in 0..length - 1) {
                val item = array.getString(i)
                list.add(item)
            }
            list
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
            throw e
        }
    }
}
