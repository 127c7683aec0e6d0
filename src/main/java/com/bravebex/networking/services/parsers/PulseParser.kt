/*
 * Converts deck JSON into DeckModel and UserDeckModel objects. parseDeckWithoutSources builds the
 * shared core, including the owner profile. parseDeck adds full source objects, and parseUserDeck
 * copies a parsed deck onto a UserDeckModel and localizes default-deck text. parseCreatedDeck
 * resolves source ids against a deck the caller already holds, and the auth data provider supplies
 * the current user's profile so that decks they own reuse it.
 */
package com.bravebex.networking.services.parsers

import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.subhandlers.IAuthDataProvider
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver

import org.json.JSONArray
import org.json.JSONObject

/**
 * resourceProvider maps the fixed English texts of default decks to resolved strings.
 */
class PulseParser(val tokenProvider: IAuthDataProvider, val resourceProvider: IDefaultDecksTitleResolver) {

    private val authParser = AuthParser()

    /**
     * Entries keep their array order, and a non-object entry makes getJSONObject throw.
     */
    fun parseUserDecks(decksJsonArray: JSONArray): ArrayList<UserDeckModel> {
        val decks = ArrayList<UserDeckModel>()
        for (i in 0 until decksJsonArray.length()) {
            val deckJson = decksJsonArray.getJSONObject(i)
            val userDeck = parseUserDeck(deckJson)
            decks.add(userDeck)
        }
        return decks
    }

    fun parseUserDeck(deckJson: JSONObject): UserDeckModel {
        val deck = parseDeck(deckJson)
        // A missing "type" throws JSONException, while a missing "show" leaves the deck enabled.
        val userDeck = UserDeckModel(deck.id, deckJson.getString("type"))
        userDeck.enabled = deckJson.optBoolean("show", true)
        userDeck.title = deck.title
        userDeck.categoryName = deck.categoryName
        userDeck.profile = deck.profile
        userDeck.referencesCount = deck.referencesCount
        userDeck.sources = deck.sources
        userDeck.referredDecks = deck.referredDecks
        userDeck.layout = deck.layout
        userDeck.public = deck.public
        userDeck.approvalStatus = deck.approvalStatus

        // Only user_default decks have their two known titles and descriptions passed through
        // resourceProvider. For example, the title "Trending Everywhere" becomes resolve("Trending
        // Everywhere"), while any other text stays as it is.
        if (userDeck.type == "user_default") {
            val title = when (userDeck.title) {
                "Trending Everywhere" -> resourceProvider.resolve("Trending Everywhere")
                "Popular with Your Friends" -> resourceProvider.resolve("Popular with Your Friends")
                else -> userDeck.title
            }
            userDeck.title = title
            val description = when (userDeck.description) {
                "Based on views from friends" -> resourceProvider.resolve("Based on views from friends")
                "Based on views from all users" -> resourceProvider.resolve("Based on views from all users")
                else -> userDeck.description
            }
            userDeck.description = description
        }

        return userDeck
    }

    fun parseDecks(decksJson: JSONArray): ArrayList<DeckModel> {
        val decks = ArrayList<DeckModel>()
        for (i in 0 until decksJson.length()) {
            val deckJson = decksJson.getJSONObject(i)
            val deck = parseDeck(deckJson)
            decks.add(deck)
        }
        return decks
    }

    fun parseDeck(deckJson: JSONObject): DeckModel {
        val deck = parseDeckWithoutSources(deckJson)
        val sourcesJson = deckJson.optJSONArray("sources")
        if (sourcesJson != null) {
            val sources = SourceModelParser.parseSources(sourcesJson)
            // Sources are keyed by id, so a repeated id keeps the later entry.
            sources.forEach {
                deck.sources[it.id] = it
            }
        }
        return deck
    }

    fun parseCreatedDeck(deckJson: JSONObject, initialDeck: DeckModel): UserDeckModel {
        val deck = parseDeckWithoutSources(deckJson)
        // Here the response lists sources as ids and must hold an array; ids not found in
        // initialDeck's sources are left out of the result.
        val sourcesJsonArray = deckJson.getJSONArray("sources")
        val sourcesCount = sourcesJsonArray.length()
        for (i in 0 until sourcesCount) {
            val sourceId = sourcesJsonArray.optString(i)
            if (sourceId != null) {
                val source = initialDeck.sources[sourceId]
                if (source != null) {
                    deck.sources[sourceId] = source
                }
            }
        }
        return UserDeckModel(deck, deckJson.getString("type"), true)
    }

    fun parseDeckWithoutSources(deckJson: JSONObject): DeckModel {
        // A missing _id throws, while other fields fall back to "", 0, false and "grid".
        val deck = DeckModel(deckJson.getString("_id"))
        deck.title = deckJson.optString("title", "")
        deck.categoryName = deckJson.optString("category", "")
        deck.referencesCount = deckJson.optInt("referencesCount", 0)
        deck.public = deckJson.optBoolean("public", false)
        val approvalJson = deckJson.optJSONObject("approval")
        if (approvalJson != null) {
            // An approval object without a status means "idle"; with no approval object, the
            // DeckModel default remains.
            val approvalStatus = approvalJson.optString("status", "idle")
            deck.approvalStatus = approvalStatus
        }
        deck.layout = deckJson.optString("layout", "grid")
        val referredDecksJson = deckJson.optJSONArray("referredDecks")
        if (referredDecksJson != null) {
            // Ids are appended to the deck's own referredDecks list.
            val referredDecks = deck.referredDecks
            for (i in 0 until referredDecksJson.length()) {
                val referredDeck = referredDecksJson.optString(i)
                if (referredDeck != null) {
                    referredDecks.add(referredDeck)
                }
            }
        }
        // The owner arrives either as an object or as a bare id string.
        val profileJson = deckJson.optJSONObject("owner")
        if (profileJson != null) {
            val myProfile = tokenProvider.provider
            // If the owner is the current user, their existing profile instance is reused instead
            // of a parsed copy.
            if (myProfile != null && profileJson.optString("_id") == myProfile.uid) {
                deck.profile = myProfile
            }
            // When the current-user match did not apply, deck.profile still has an empty uid, so
            // the owner object is parsed into a new profile.
            if (deck.profile.uid.isEmpty()) {
                deck.profile = authParser.parseProfile(profileJson)
            }
        }
        if (deck.profile.uid.isEmpty()) {
            // For a string owner such as "abc", optJSONObject gave null, so this builds a profile
            // holding only uid "abc"; with no owner key, the profile is left unchanged.
            val profileId = deckJson.optString("owner", null)
            if (profileId != null) {
                deck.profile = ProfileItem().apply { uid = profileId }
            }
        }
        return  deck
    }
}
