/*
 * Answers readability requests on a background thread by checking each URL against a cached list
 * of refused domains, then fetching the "readability" resource and posting the result back on the
 * event bus as a ReadabilityDataModel. The refused-domain list (skiplist) is loaded when the
 * handler is constructed, through the same skiplist event path. It is loaded again after any
 * article fetch while it is still null. Both event paths share the mutable skiplist field:
 * executor tasks write it, and later requests read it.
 */
package com.bravebex.networking.pulse.services

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.pulse.services.data.ReadabilityDataModel
import com.bravebex.networking.pulse.services.data.ReadabilitySkiplist
import com.bravebex.networking.pulse.services.events.ReadabilityRequestEvent
import com.bravebex.networking.pulse.services.events.ReadabilityResponseEvent
import com.bravebex.networking.pulse.services.events.ReadabilitySkiplistRequestEvent
import com.bravebex.networking.pulse.services.events.ReadabilitySkiplistResponseEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler
import org.json.JSONObject
import java.net.MalformedURLException
import java.util.concurrent.ExecutorService

class ReadabilityHandler(
    threadExecutor: ExecutorService,
    private val eventBus: IEventBus,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : AsyncThreadHandler(threadExecutor), IHostedHandler {
    companion object {

        val TAG = ReadabilityHandler::class.java.simpleName
        /**
         * Sent unchanged as the X-Readability header on both the article request and the
         * refused-domain request.
         */
        val READABILITY_KEY = "YOUR_READABILITY_KEY"
    }

    /**
     * Null until a refused_domains fetch succeeds; afterwards only another successful fetch
     * replaces it, and nothing here sets it back to null.
     */
    private var skiplist: ReadabilitySkiplist? = null
    private val objectMapper = jacksonObjectMapper()

    init {
        // Starts the skiplist load at construction with request id 0, so a skiplist response with
        // id 0 may come from the handler itself.
        onEvent(ReadabilitySkiplistRequestEvent(0))
    }

    override fun requireRegisterSticky() = false

    fun onEvent(request: ReadabilityRequestEvent) {
        executeOnThread {
            try {
                // A URL whose domain is listed, or one that containsDomainOf rejects as malformed,
                // gets an event with status 200 and model status 403 without any network call;
                // while skiplist is null this check is skipped entirely.
                if (skiplist?.containsDomainOf(request.url) == true) {
                    eventBus.post(
                        ReadabilityResponseEvent(
                            request.requestId, request.url,
                            200, data = ReadabilityDataModel(status = 403)
                        )
                    )
                    return@executeOnThread
                }
            } catch (e: MalformedURLException) {
                eventBus.post(
                    ReadabilityResponseEvent(
                        request.requestId, request.url,
                        200, data = ReadabilityDataModel(status = 403)
                    )
                )
                return@executeOnThread
            }
            val response = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("readability")
                .withParameter("url", request.url)
                .withHeader("X-Readability", READABILITY_KEY)
                .verb("GET")
                .contentJson()
                .execute()
            eventBus.post(
                when (response.responseStatus) {
                    // The service's 403 and 422 are wrapped in an event with status 200 and the
                    // code stored in the model, e.g. a 422 gives event status 200 and data.status
                    // 422; any other status passes through unchanged with the body parsed by
                    // parseResponse.
                    403, 422 -> ReadabilityResponseEvent(
                        request.requestId, request.url,
                        200, data = ReadabilityDataModel(status = response.responseStatus)
                    )
                    else -> ReadabilityResponseEvent(
                        request.requestId,
                        request.url,
                        response.responseStatus,
                        data = parseResponse(response)
                    )
                }
            )
            // Retries the skiplist load after every article request until a list is stored, e.g.
            // when the load started at construction failed.
            if (skiplist == null) {
                onEvent(ReadabilitySkiplistRequestEvent(0))
            }
        }
    }

    fun onEvent(request: ReadabilitySkiplistRequestEvent) {
        executeOnThread {
            // A cached non-empty list is answered with status 200 and no fetch; a stored empty
            // list is fetched again.
            if (skiplist != null && skiplist?.isEmpty()?.not() == true) {
                eventBus.post(
                    ReadabilitySkiplistResponseEvent(
                        request.requestId,
                        200,
                        skiplist
                    )
                )
                return@executeOnThread
            }
            val response = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("readability")
                .forResource("refused_domains")
                .withHeader("X-Readability", READABILITY_KEY)
                .verb("GET")
                .contentJson()
                .execute()
            if (response.successWithContent()) {
                // The body is read as a JSON array of strings; this method catches no parse
                // failure, so for a malformed body no response event is posted and skiplist keeps
                // its old value.
                skiplist = ReadabilitySkiplist(
                    objectMapper.readValue<List<String>>(
                        response.responseText,
                        object: com.fasterxml.jackson.core.type.TypeReference<List<String>>(){}
                    )
                )
                eventBus.post(
                    ReadabilitySkiplistResponseEvent(
                        request.requestId,
                        response.responseStatus,
                        skiplist
                    )
                )
            } else {
                // Failure posts a null list and leaves any stored skiplist as it was.
                eventBus.post(
                    ReadabilitySkiplistResponseEvent(
                        request.requestId,
                        response.responseStatus,
                        null
                    )
                )
            }
        }
    }

    /**
     * Gives model status 0 when the fetch failed or x-remote-status can't be read, the remote
     * status alone when it is outside 2xx, and a full model only for non-empty content; e.g.
     * header "404" returns status 404 without parsing the body, while header "200" with
     * {"content":""} returns status 200 and no fields.
     */
    private fun parseResponse(response: FetchResponse): ReadabilityDataModel {
        // Status reported by the remote page; falls back to 0 when it can't be read
        val remoteStatus: Int = try {
            if (!response.successWithContent()) {
                return ReadabilityDataModel(status = 0)
            }
            // A missing header yields 0, which then fails the 2xx check and returns status 0; a
            // present but empty header list makes first() throw, which the catch also turns into
            // status 0.
            val remoteStatusString = response.responseHeaders?.get("x-remote-status")?.first()
            if (remoteStatusString != null) Integer.parseInt(remoteStatusString) else 0
        } catch (e: Exception) {
            FdLog.e(TAG, e)
            return ReadabilityDataModel(status = 0)
        }
        if (remoteStatus !in 200 until 300) {
            return ReadabilityDataModel(status = remoteStatus)
        }
        return try {
            val json = JSONObject(response.responseText)
            // optString yields "" for a missing key, so absent and empty content are treated
            // alike.
            val content = json.optString("content")
            if(content.isEmpty()) {
                ReadabilityDataModel(status = remoteStatus)
            } else {
                ReadabilityDataModel(
                    title = json.optString("title", ""),
                    author = json.optString("author", ""),
                    imageUrl = json.optString("imageUrl", ""),
                    content = content,
                    status = remoteStatus
                )
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
            ReadabilityDataModel(status = remoteStatus)
        }
    }
}
