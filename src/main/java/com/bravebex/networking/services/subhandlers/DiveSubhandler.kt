/*
 * Runs the dive search. handle routes REQUEST_DIVE events to requestDive, which reads paging,
 * sort, filter and flag options from the event's Bundle. It then calls the dive endpoint through
 * ApiRequestBuilder with verb GET and parses the body with ResourceModelParser. Loading events go
 * out first, then one SocialDiveEvent, either loaded with a copied list and count or failed with
 * no data. The total count from the response header is also written back into the caller's bundle,
 * the same object carried by every posted event.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialDiveEvent
import com.bravebex.networking.events.SocialFeedEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.parsers.ResourceModelParser
import com.bravebex.networking.utils.ServerTimeUtils

class DiveSubhandler(
        val eventBus: IEventBus,
        tokenProvider: IAuthDataProvider,
        private val networkConfig: INetworkConfiguration,
        private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    override val identitiesCanHandle: List<Int>
        get() = listOf(SocialRequestEvent.REQUEST_DIVE)

    /**
     * The when has no else branch, so any other requestMean posts nothing.
     */
    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            SocialRequestEvent.REQUEST_DIVE -> {
                requestDive(event.bundle, event.requestIdentity)
            }
        }
    }

    private fun requestDive(bundle: Bundle, requestId: Int) {
        val profileToken = token
        // Two loading events go out for one request, this SocialFeedEvent and a SocialDiveEvent
        // below, and both carry the same requestId and bundle.
        eventBus.post(SocialFeedEvent(requestId, SocialBaseEvent.STATUS_LOADING, bundle))
        val perPage = bundle.getInt("per_page", -1)
        val page = bundle.getInt("page", -1)
        val sort = bundle.getString("sort", "-score")
        val filter = bundle.getString("filter")
        val fields = bundle.getString("fields")
        val query = bundle.getString("query")
        val reactions = bundle.getString("reactions")
        val connectionLimit = bundle.getInt("connectionLimit", -1)
        // The flags become null when their key is absent, so an unset flag is passed to the
        // builder as null rather than as false.
        val trending = if (bundle.containsKey("trending")) bundle.getBoolean("trending") else null
        val includeNotSafe = if (bundle.containsKey("includeNotSafe")) bundle.getBoolean("includeNotSafe") else null
        // -1 marks an unknown total, and it is what the loaded event carries when the header is
        // missing.
        var count = -1

        eventBus.post(SocialDiveEvent(requestId, SocialBaseEvent.STATUS_LOADING, bundle))

        var resources: List<ResourceModel>? = null
        try {
            val builder = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("dive")
                    .withUserToken(profileToken)
                    .withOptionalParameter("filter", filter)
                    .withOptionalParameter("fields", fields)
                    .withOptionalParameter("sort", sort)
                    .withOptionalParameter("reactions", reactions)
                    .withOptionalParameter("q", query)
                    .withOptionalParameter("trending", trending?.toString())
                    .withOptionalParameter("includeNotSafe", includeNotSafe?.toString())
                    .verb("GET")
            // page must be above zero here, whereas the comment requests accept page 0. A
            // connectionLimit of 0 is still sent.
            if (perPage > 0) {
                builder.withOptionalParameter("per_page", perPage.toString())
            }
            if (page > 0) {
                builder.withOptionalParameter("page", page.toString())
            }
            if (connectionLimit >= 0) {
                builder.withOptionalParameter("connectionLimit", connectionLimit.toString())
            }
            val response = builder.execute()
            // The header is read before the success check, so even an unsuccessful response can
            // set count and the bundle. A non-numeric value throws, and the outer catch then
            // leaves resources null.
            val countHeader = response.getHeaderValue("X-Total-Count")
            if (null != countHeader) {
                count = countHeader.toInt()
                // This writes into the incoming bundle, so the change is visible through the
                // loading events already posted and through the result event.
                bundle.putInt("count", count)
            }
            // Parser errors are caught here instead of reaching the outer catch; either way
            // resources stays null and a failed event follows.
            try {
                if (response.successWithContent()) {
                    resources = ResourceModelParser.parseResourceList(response.responseText, ServerTimeUtils.getServerTimeDelta(response))
                }
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }

        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        // ArrayList(resources) copies into a new list for the loaded event, while the failed event
        // carries neither list nor count.
        if (null != resources) {
            val resultEvent = SocialDiveEvent(requestId, SocialBaseEvent.STATUS_LOADED, bundle,
                    ArrayList(resources), count)
            eventBus.post(resultEvent)
        } else {
            val resultEvent = SocialDiveEvent(requestId, SocialBaseEvent.STATUS_FAILED, bundle)
            eventBus.post(resultEvent)
        }
    }
}
