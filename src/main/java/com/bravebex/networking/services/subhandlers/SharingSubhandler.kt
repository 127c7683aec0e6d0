/*
 * Handles four sharing requests: fetching a shared resource, creating a share link for a resource,
 * fetching the user's referral link, and recording a referral for a given user. handle sends each
 * request mean to one private method. Each method builds one REST call through ApiRequestBuilder,
 * runs it in the calling thread and posts the outcome as a typed event on the bus. All but
 * shareItem post a loading event first and a loaded or failed event last. Failure covers any
 * non-success response, empty result or caught exception. The token is read from the base class,
 * and all but shareItem copy it into a local.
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
import com.bravebex.networking.events.SocialGetReferralLinkEvent
import com.bravebex.networking.events.SocialIncreaseReferralCountEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialResponseShareLinkEvent
import com.bravebex.networking.events.SocialResponseShareResourceEvent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.parsers.ResourceModelParser
import com.bravebex.networking.utils.ServerTimeUtils

import org.json.JSONException
import org.json.JSONObject

// Status codes posted with the events: 0 started, 1 success, 2 failure, 3 no token.
class SharingSubhandler(
        val eventBus: IEventBus,
        tokenProvider: IAuthDataProvider,
        private val networkConfig: INetworkConfiguration,
        private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    override val identitiesCanHandle: List<Int> get() {
        return listOf(
                SocialRequestEvent.REQUEST_INCREASE_REFERRALS_COUNT,
                SocialRequestEvent.REQUEST_REFERRAL_LINK,
                SocialRequestEvent.REQUEST_SHARE_LINK,
                SocialRequestEvent.REQUEST_SHARE_ITEM
        )
    }

    override fun handle(event: SocialRequestEvent) {
        // A mean outside the four listed is ignored, since the when has no else branch.
        when (event.requestMean) {
            SocialRequestEvent.REQUEST_INCREASE_REFERRALS_COUNT -> increaseReferralCount(event.bundle, event.requestIdentity)
            SocialRequestEvent.REQUEST_REFERRAL_LINK -> getReferralLink(event.bundle, event.requestIdentity)
            SocialRequestEvent.REQUEST_SHARE_LINK -> shareLink(event.bundle, event.requestIdentity)
            SocialRequestEvent.REQUEST_SHARE_ITEM -> shareItem(event.bundle, event.requestIdentity)
        }
    }

    /**
     * Fetches a share by its id and parses the nested "resource" object. It has no token check and
     * no loading event. It posts a single event that carries the original bundle back: loaded when
     * a payload was parsed, failed otherwise.
     */
    private fun shareItem(bundle: Bundle, requestIdentity: Int) {
        val shareId = bundle.getString("shareId")
        var payload: ResourceModel? = null
        try {
            val response = ApiRequestBuilder
                    .create(networkConfig, fetcher)
                    .forResource("shares")
                    .forResource(shareId)
                    .withUserToken(token)
                    .verb("GET")
                    .execute()

            if (response.successWithContent()) {
                val json = JSONObject(response.responseText)
                val resourceData = json.optJSONObject("resource")
                // A successful response without a "resource" object leaves payload null, so it is
                // reported as failed; the server time delta taken from the response is passed to
                // the parser.
                resourceData?.let {
                    payload = ResourceModelParser.parseResource(resourceData, ServerTimeUtils.getServerTimeDelta(response))
                }
            } else {
                FdLog.e(TAG, String.format("requestShareItem for share %s", shareId))
            }

        } catch (e: Exception) {
            FdLog.d(TAG, "requestShareItem for share", e)
        }
        eventBus.post(SocialResponseShareResourceEvent(
                requestIdentity,
                if (payload != null) SocialBaseEvent.STATUS_LOADED else SocialBaseEvent.STATUS_FAILED,
                bundle,
                payload))
    }

    private fun shareLink(bundle: Bundle, requestIdentity: Int) {
        val resourceId = bundle.getString("resourceid")
        val token = token
        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialResponseShareLinkEvent(requestIdentity, SocialBaseEvent.STATUS_NOT_AUTHORIZED, resourceId))
            return
        }

        eventBus.post(SocialResponseShareLinkEvent(requestIdentity, SocialBaseEvent.STATUS_LOADING, resourceId))

        // Starts as an empty string, and every failing branch sets it back to empty, so emptiness
        // is the only signal for the failed status posted below.
        var result: String? = ""
        try {
            val dataBundle = Bundle()
            if (bundle.containsKey("resource")) {
                dataBundle.putBundle("resource", bundle.getBundle("resource"))
            }

            // Provider names are added only for flags set true in the request; with neither flag
            // set, an empty array is still put in the body.
            val providers = ArrayList<String>()
            val isFacebookOn = bundle.getBoolean("facebook", false)
            val isTwitterOn = bundle.getBoolean("twitter", false)
            if (isFacebookOn) {
                providers.add("facebook")
            }
            if (isTwitterOn) {
                providers.add("twitter")
            }
            dataBundle.putStringArray("providers", providers.toTypedArray())

            if (bundle.containsKey("id")) {
                dataBundle.putString("id", bundle.getString("id"))
            }
            // The message is forwarded only when present and non-empty, so a blank message is left
            // out of the body instead of being sent as an empty string.
            if (bundle.containsKey("message")) {
                val message = bundle.getString("message")
                if (message?.isNotEmpty() ?: false) {
                    dataBundle.putString("message", bundle.getString("message"))
                }
            }
            val response = ApiRequestBuilder
                    .create(networkConfig, fetcher)
                    .forResource("resources")
                    .forResource(resourceId)
                    .forResource("share")
                    .withJsonBodyFromBundle(dataBundle)
                    .withUserToken(token)
                    .verb("POST")
                    .contentJson()
                    .execute()
            if (response.successWithContent()) {
                // parseShareLink returns the "url" field or an empty string, so a successful
                // response without a url still ends as failed.
                result = parseShareLink(response.responseText)
            } else {
                result = ""
                FdLog.e(TAG, String.format("requestShareLink for resource %s", resourceId))
            }

        } catch (e: Exception) {
            result = ""
            FdLog.d(TAG, "requestShareLink for resource", e)
        }

        eventBus.post(SocialResponseShareLinkEvent(
                requestIdentity,
                if (TextUtils.isEmpty(result)) SocialBaseEvent.STATUS_FAILED else SocialBaseEvent.STATUS_LOADED,
                result,
                bundle))
    }

    private fun getReferralLink(bundle: Bundle, requestIdentity: Int) {
        val token = token
        if (TextUtils.isEmpty(token)) {
            // The not-authorized event carries the request bundle, while the loading event posted
            // next does not.
            eventBus.post(SocialGetReferralLinkEvent(requestIdentity, SocialBaseEvent.STATUS_NOT_AUTHORIZED, bundle))
            return
        }

        eventBus.post(SocialGetReferralLinkEvent(requestIdentity, SocialBaseEvent.STATUS_LOADING))

        var result: String? = null
        try {
            val response = ApiRequestBuilder
                    .create(networkConfig, fetcher)
                    .forResource("users")
                    .forResource("me")
                    .forResource("referral-link")
                    .withUserToken(token)
                    .execute()
            if (response.successWithContent()) {
                val jsonReferralLink = JSONObject(response.responseText)
                // optString gives an empty string when "url" is absent; the emptiness check below
                // turns that into a failed status, just as it does for the null left by an error.
                result = jsonReferralLink.optString("url")
            } else {
                FdLog.e(TAG, "get referral link request failed")
            }
        } catch (e: Exception) {
            FdLog.d(TAG, "get referral link request", e)
        }

        val status = if (!TextUtils.isEmpty(result)) SocialBaseEvent.STATUS_LOADED else SocialBaseEvent.STATUS_FAILED
        eventBus.post(SocialGetReferralLinkEvent(requestIdentity, status, bundle, result))
    }

    /**
     * Records a referral for the user named by "userId". Unlike the other methods it needs no
     * token and attaches one only when available. It fails at once, without a loading event, when
     * the user id is missing or empty.
     */
    private fun increaseReferralCount(bundle: Bundle, requestIdentity: Int) {
        val token = token
        val userId = bundle.getString("userId")
        if (TextUtils.isEmpty(userId)) {
            eventBus.post(SocialIncreaseReferralCountEvent(requestIdentity, SocialBaseEvent.STATUS_FAILED, bundle))
            return
        }

        eventBus.post(SocialIncreaseReferralCountEvent(requestIdentity, SocialBaseEvent.STATUS_LOADING))

        var result: Boolean
        try {
            val builder = ApiRequestBuilder
                    .create(networkConfig, fetcher)
                    .forResource("users")
                    .forResource(userId)
                    .forResource("referral")
                    .verb("POST")
            if (!TextUtils.isEmpty(token)) {
                builder.withUserToken(token)
            }
            val response = builder.execute()
            if (response.successWithContent()) {
                // Either a "result" equal to "success" in any letter case or a true "success"
                // field counts as success, as decided by parseActionResult.
                result = parseActionResult(response.responseText)
            } else {
                result = false
                FdLog.e(TAG, String.format("increase referral count for userId %s", userId))
            }
        } catch (e: Exception) {
            FdLog.d(TAG, "increase referral count request", e)
            result = false
        }

        val status = if (!result) SocialBaseEvent.STATUS_FAILED else SocialBaseEvent.STATUS_LOADED
        eventBus.post(SocialIncreaseReferralCountEvent(requestIdentity, status, bundle))
    }

    /**
     * A JSONException is logged and mapped to an empty string, which callers treat as failure; a
     * valid object without "url" also yields an empty string.
     */
    private fun parseShareLink(json: String): String {
        try {
            val jsonObj = JSONObject(json)
            return jsonObj.optString("url", "")
        } catch (e: JSONException) {
            FdLog.e(TAG, e)
        }

        return ""
    }
}
