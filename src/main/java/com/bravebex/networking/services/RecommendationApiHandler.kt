/*
 * Fetches resources recommended for a given resource and broadcasts them. A
 * RecommendationsRequestEvent is unpacked into getRecommendations, which runs a GET on the
 * executor with the token inherited from AuthorizedApiBaseHandler. The JSON list is parsed
 * together with the server time offset. The method then posts a RecommendationsReceivedEvent,
 * either STATUS_LOADED with the list or STATUS_FAILED with none.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.events.RecommendationsReceivedEvent
import com.bravebex.networking.services.events.RecommendationsRequestEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.parsers.ResourceModelParser
import com.bravebex.networking.utils.ServerTimeUtils

import java.util.concurrent.ExecutorService

class RecommendationApiHandler(threadExecutor: ExecutorService,
                               val eventBus: IEventBus,
                               private val networkConfig: INetworkConfiguration,
                               private val fetcher: IFetcher) : AuthorizedApiBaseHandler(threadExecutor) {

    fun onEvent(requestEvent: RecommendationsRequestEvent) {
        getRecommendations(requestEvent.resourceId, requestEvent.quantityToRequest, requestEvent.fields, requestEvent.filter)
    }

    /**
     * Returns at once; its result only ever arrives as an event on the bus, whether called through
     * onEvent or directly.
     */
    fun getRecommendations(resourceId: String, quantityToRequest: Int, fields: String, filter: String) {
        executeOnThread(Runnable {
            try {
                FdLog.d(TAG, "getRecommendations, resourceId: " + resourceId)

                // Sends type=resources, number, currentResourceId, fields and filter as
                // parameters; for example quantityToRequest 5 goes out as number=5.
                val response = ApiRequestBuilder.create(networkConfig, fetcher)
                        .forResource("recommendations")
                        .withUserToken(token)
                        .withParameter("type", "resources")
                        .withParameter("number", quantityToRequest.toString())
                        .withParameter("currentResourceId", resourceId)
                        .withParameter("fields", fields)
                        .withParameter("filter", filter)
                        .verb("GET")
                        .contentJson()
                        .execute()

                if (response.successWithContent()) {
                    // Server-to-device clock offset read from the response, passed to the parser
                    // along with the body.
                    val deltaMillis = ServerTimeUtils.getServerTimeDelta(response)
                    val list = ResourceModelParser.parseResourceList(response.responseText, deltaMillis)
                    eventBus.post(RecommendationsReceivedEvent(SocialBaseEvent.STATUS_LOADED, list))
                } else {
                    // Any response that is not a success with content, including an empty body, is
                    // reported as a failure without a list.
                    FdLog.w(TAG, "requested recommendations data is empty")
                    eventBus.post(RecommendationsReceivedEvent(SocialBaseEvent.STATUS_FAILED))
                }
            } catch (e: Exception) {
                FdLog.w(TAG, "Error in getRecommendations: " + e.message)
                eventBus.post(RecommendationsReceivedEvent(SocialBaseEvent.STATUS_FAILED))
            }
        })
    }

    companion object {
        private val TAG = RecommendationApiHandler::class.java.simpleName
    }
}
