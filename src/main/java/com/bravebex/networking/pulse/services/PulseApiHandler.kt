/*
 * Runs the deck, source and category-preference calls to the backend for the screens. Each onEvent
 * builds a fresh request with request(), so it carries the token current at that moment. The work
 * is passed to executeOnThread, any exception becomes a failed result, and one result event
 * carrying the request's identity is posted. PulseParser reads the token and profile through the
 * provider handed to it. The companion's loadBravebexSource takes the token and network objects as
 * arguments, so it needs no handler instance.
 */
package com.bravebex.networking.pulse.services

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.pulse.services.events.pulse.AddDeckRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.AddSourceRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.BravebexSourceLoadingRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.BravebexSourceLoadingResponseEvent
import com.bravebex.networking.pulse.services.events.pulse.EditDeckRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.ListDecksRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.ListSourcesRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.MyDecksRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.RemoveDeckRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.SendUserCategoryPreferencesRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.SendUserCategoryPreferencesResponseEvent
import com.bravebex.networking.pulse.services.events.pulse.UpdateDecksListRequestEvent
import com.bravebex.networking.services.AuthorizedApiBaseHandler
import com.bravebex.networking.services.events.SocialAddDeckResultEvent
import com.bravebex.networking.services.events.SocialAddSourceResultEvent
import com.bravebex.networking.services.events.SocialDecksResultEvent
import com.bravebex.networking.services.events.SocialEditDeckResultEvent
import com.bravebex.networking.services.events.SocialRemoveDeckResultEvent
import com.bravebex.networking.services.events.SocialSourcesResultEvent
import com.bravebex.networking.services.events.SocialUpdateUserDecksResultEvent
import com.bravebex.networking.services.events.SocialUserDecksResultEvent
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.parsers.PulseParser
import com.bravebex.networking.services.parsers.ResourceModelParser
import com.bravebex.networking.services.parsers.SourceModelParser
import com.bravebex.networking.services.subhandlers.IAuthDataProvider
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver
import com.bravebex.networking.utils.ServerTimeUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ExecutorService

/**
 * Answers the deck and source requests of the screens: each request runs on the executor against
 * the backend and is answered with status 1 (done) or 2 (failed) under the request's identity.
 */
class PulseApiHandler(
    threadExecutor: ExecutorService,
    val eventBus: IEventBus,
    titleResolver: IDefaultDecksTitleResolver,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : AuthorizedApiBaseHandler(threadExecutor) {

    // Token and profile are read on each parse, so later sign-ins are seen.
    private val parser = PulseParser(object : IAuthDataProvider {
        override fun getToken(): String? = token

        override fun getProvider(): ProfileItem? = profile
    }, titleResolver)

    /**
     * Makes a new builder on each call, set for JSON and carrying the token as read now. The
     * handlers chain resources, verb and body onto it, so no two requests share a builder.
     */
    private fun request() = ApiRequestBuilder.create(networkConfig, fetcher).contentJson().withUserToken(token)

    fun onEvent(event: MyDecksRequestEvent) {
        executeOnThread(Runnable {
            val decks = try {
                // Reads users/me/decks. checkResponse throws unless successWithContent holds, and
                // a malformed JSON array throws as well. Either way the catch turns it into a
                // failed event instead of an exception.
                val response = request().forResource("users").forResource("me").forResource("decks").execute()
                checkResponse(response)
                parser.parseUserDecks(JSONArray(response.responseText))
            } catch (e: Exception) {
                FdLog.w(TAG, "my decks: " + e.message)
                null
            }
            // On success the total is the number of decks parsed, since this call reads no
            // X-Total-Count.
            eventBus.post(
                if (decks != null) SocialUserDecksResultEvent(event.requestIdentity, SocialBaseEvent.STATUS_LOADED, null, decks, decks.size)
                else SocialUserDecksResultEvent(event.requestIdentity, SocialBaseEvent.STATUS_FAILED)
            )
        })
    }

    fun onEvent(event: AddDeckRequestEvent) {
        executeOnThread(Runnable {
            val deck = try {
                // The deck is sent as its deck JSON. parseCreatedDeck combines the server reply
                // with the deck that was sent.
                val response = request().forResource("decks").verb(ApiRequestBuilder.POST)
                    .withJsonBody(event.deck.toDeckJson()).execute()
                checkResponse(response)
                parser.parseCreatedDeck(JSONObject(response.responseText), event.deck)
            } catch (e: Exception) {
                FdLog.w(TAG, "add deck: " + e.message)
                null
            }
            eventBus.post(
                SocialAddDeckResultEvent(
                    event.requestIdentity,
                    if (deck != null) SocialBaseEvent.STATUS_LOADED else SocialBaseEvent.STATUS_FAILED,
                    null,
                    deck
                )
            )
        })
    }

    fun onEvent(event: EditDeckRequestEvent) {
        executeOnThread(Runnable {
            val deck = try {
                // Addressed by the deck's own id with PUT. The reply is parsed as for a created
                // deck before it is wrapped.
                val response = request().forResource("decks").forResource(event.deck.id).verb(ApiRequestBuilder.PUT)
                    .withJsonBody(event.deck.toDeckJson()).execute()
                checkResponse(response)
                // The edited deck keeps its place and visibility in the user's list.
                UserDeckModel(parser.parseCreatedDeck(JSONObject(response.responseText), event.deck), event.deck.type, event.deck.enabled)
            } catch (e: Exception) {
                FdLog.w(TAG, "edit deck: " + e.message)
                null
            }
            eventBus.post(
                SocialEditDeckResultEvent(
                    event.requestIdentity,
                    if (deck != null) SocialBaseEvent.STATUS_LOADED else SocialBaseEvent.STATUS_FAILED,
                    null,
                    deck
                )
            )
        })
    }

    fun onEvent(event: RemoveDeckRequestEvent) {
        executeOnThread(Runnable {
            val status = try {
                // removeDeck checks only the 2xx range, not successWithContent, so a reply with no
                // body can still count as removed.
                removeDeck(event.deckId)
                SocialBaseEvent.STATUS_LOADED
            } catch (e: Exception) {
                FdLog.w(TAG, "remove deck: " + e.message)
                SocialBaseEvent.STATUS_FAILED
            }
            // The result carries the deck id on success and on failure alike.
            eventBus.post(SocialRemoveDeckResultEvent(event.requestIdentity, status, event.deckId))
        })
    }

    fun onEvent(event: UpdateDecksListRequestEvent) {
        executeOnThread(Runnable {
            val status = try {
                // Removals run first, one at a time, and the first that fails stops the handler.
                // With three decks to remove where the second fails, the first stays deleted, the
                // third is never tried and the new list is never sent.
                event.decksToRemove.forEach { removeDeck(it.id) }
                val decksJson = JsonArray()
                // The decks are sent in list order as user-deck JSON, in one PUT body.
                event.decks.forEach { decksJson.add(it.toUserDeckJson()) }
                val response = request().forResource("users").forResource("me").forResource("decks")
                    .verb(ApiRequestBuilder.PUT).withJsonBody(decksJson).execute()
                checkResponse(response)
                SocialBaseEvent.STATUS_LOADED
            } catch (e: Exception) {
                FdLog.w(TAG, "update decks: " + e.message)
                SocialBaseEvent.STATUS_FAILED
            }
            eventBus.post(SocialUpdateUserDecksResultEvent(event.requestIdentity, status))
        })
    }

    fun onEvent(event: ListDecksRequestEvent) {
        executeOnThread(Runnable {
            var total = 0
            val decks = try {
                // Paging comes from the collection parameters, and the query goes as the optional
                // q parameter.
                val response = request().forResource("decks")
                    .withCollectionParameters(event.collectionParameters)
                    .withOptionalParameter("q", event.query).execute()
                checkResponse(response)
                // A missing X-Total-Count gives 0. A non-numeric one throws and turns the whole
                // reply into a failed event, even when the body is readable.
                total = response.getHeaderValue("X-Total-Count")?.toInt() ?: 0
                parser.parseDecks(JSONArray(response.responseText))
            } catch (e: Exception) {
                FdLog.w(TAG, "list decks: " + e.message)
                null
            }
            // Both branches pass the collection parameters back.
            eventBus.post(
                if (decks != null) SocialDecksResultEvent(event.requestIdentity, SocialBaseEvent.STATUS_LOADED, event.collectionParameters, decks, total)
                else SocialDecksResultEvent(event.requestIdentity, SocialBaseEvent.STATUS_FAILED, event.collectionParameters)
            )
        })
    }

    fun onEvent(event: ListSourcesRequestEvent) {
        executeOnThread(Runnable {
            var total = 0
            val sources = try {
                val response = request().forResource("sources")
                    .withCollectionParameters(event.collectionParameters)
                    .withOptionalParameter("q", event.query).execute()
                checkResponse(response)
                // The total follows the same rule as for decks: 0 when the header is absent,
                // failure when it is not a number.
                total = response.getHeaderValue("X-Total-Count")?.toInt() ?: 0
                SourceModelParser.parseSources(JSONArray(response.responseText))
            } catch (e: Exception) {
                FdLog.w(TAG, "list sources: " + e.message)
                null
            }
            eventBus.post(
                if (sources != null) SocialSourcesResultEvent(event.requestIdentity, SocialBaseEvent.STATUS_LOADED, event.collectionParameters, sources, total)
                else SocialSourcesResultEvent(event.requestIdentity, SocialBaseEvent.STATUS_FAILED, event.collectionParameters)
            )
        })
    }

    fun onEvent(event: AddSourceRequestEvent) {
        executeOnThread(Runnable {
            val source = try {
                val response = request().forResource("sources").verb(ApiRequestBuilder.POST)
                    .withJsonBody(event.source.toJson()).execute()
                checkResponse(response)
                // The source is parsed statically with SourceModelParser, not through the
                // token-aware parser.
                SourceModelParser.parseSource(JSONObject(response.responseText))
            } catch (e: Exception) {
                FdLog.w(TAG, "add source: " + e.message)
                null
            }
            eventBus.post(
                SocialAddSourceResultEvent(
                    event.requestIdentity,
                    if (source != null) SocialBaseEvent.STATUS_LOADED else SocialBaseEvent.STATUS_FAILED,
                    null,
                    source
                )
            )
        })
    }

    fun onEvent(event: BravebexSourceLoadingRequestEvent) {
        executeOnThread(Runnable {
            val result = try {
                // The token is read here, inside the queued task, and handed to the static loader.
                loadBravebexSource(token, event.model, networkConfig, fetcher)
            } catch (e: Exception) {
                FdLog.w(TAG, "source loading: " + e.message)
                null
            }
            eventBus.post(
                if (result != null) BravebexSourceLoadingResponseEvent(event.requestIdentity, 1, result.second, result.first, event.model)
                else BravebexSourceLoadingResponseEvent(event.requestIdentity, 2, listOf(), 0, event.model)
            )
        })
    }

    fun onEvent(event: SendUserCategoryPreferencesRequestEvent) {
        executeOnThread(Runnable {
            val status = try {
                val categories = JsonArray()
                // The categories go as a JSON array under the key "categories".
                event.categories.forEach { categories.add(it) }
                val response = request().forResource("users").forResource("me").forResource("categories")
                    .verb(ApiRequestBuilder.PUT)
                    .withJsonBody(JsonObject().apply { add("categories", categories) }).execute()
                // Unlike the other handlers, the status here is graded. 2xx gives SUCCESS, 503
                // gives TEMPORARY_ERROR, and anything else, such as 404, gives PERMANENT_ERROR.
                if (response.responseStatus in 200..299) IResponseEvent.SUCCESS
                // Server errors may pass; a refused request won't.
                else if (response.responseStatus >= 500) IResponseEvent.TEMPORARY_ERROR
                else IResponseEvent.PERMANENT_ERROR
            } catch (e: Exception) {
                FdLog.w(TAG, "category preferences: " + e.message)
                // A thrown exception is graded as temporary, like a server error.
                IResponseEvent.TEMPORARY_ERROR
            }
            // The response carries the request event itself, not only its identity.
            eventBus.post(SendUserCategoryPreferencesResponseEvent(event, status))
        })
    }

    private fun removeDeck(deckId: String) {
        // Sends DELETE to decks/{id}. Both the single removal and the list update use it.
        val response = request().forResource("decks").forResource(deckId).verb(ApiRequestBuilder.DELETE).execute()
        if (response.responseStatus !in 200..299) {
            throw IllegalStateException("Server returns code " + response.responseStatus)
        }
    }

    companion object {
        private val TAG = PulseApiHandler::class.java.name

        private fun checkResponse(response: FetchResponse) {
            // Every handler relies on this except removeDeck and the category call, which check
            // status codes themselves.
            if (!response.successWithContent()) {
                throw IllegalStateException("Server returns code " + response.responseStatus)
            }
        }

        /**
         * Loads the page the source's route asks for: plain params go as they are, a composite
         * param as its "field:value" entries joined by commas (a field alone when its value is
         * empty, as for "fields"). Gives the X-Total-Count total and the resources; throws when
         * the backend fails.
         */
        @JvmStatic
        fun loadBravebexSource(
            token: String?,
            source: BravebexSourceModel,
            networkConfig: INetworkConfiguration,
            fetcher: IFetcher
        ): Pair<Int, List<ResourceModel>> {
            // A source with no content request throws before any network call.
            val route = source.contentRequest ?: throw IllegalArgumentException("source ${source.id} has no route")
            val builder = ApiRequestBuilder.create(networkConfig, fetcher).contentJson().withUserToken(token)
            // Empty segments are dropped, so an endpoint "/users//me/decks/" becomes the resources
            // users, me and decks.
            route.endpoint.split('/').filter { it.isNotEmpty() }.forEach { builder.forResource(it) }
            // Plain parameters are always sent as they are.
            route.plainQueryParams.forEach { (key, value) -> builder.withParameter(key, value) }
            route.compositeQueryParams.forEach { (key, fields) ->
                builder.withOptionalParameter(key, fields.entries.joinToString(",") { (field, value) ->
                    val text = value?.toString() ?: ""
                    if (text.isEmpty()) field else "$field:$text"
                })
            }
            val response = builder.execute()
            checkResponse(response)
            // An absent header gives 0, while a non-numeric one throws to the caller.
            val total = response.getHeaderValue("X-Total-Count")?.toInt() ?: 0
            val items = ResourceModelParser.parseResourceList(
                JSONArray(response.responseText), ServerTimeUtils.getServerTimeDelta(response))
            return Pair(total, items)
        }
    }
}
