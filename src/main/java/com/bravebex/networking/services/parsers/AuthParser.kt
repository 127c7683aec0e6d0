/*
 * Turns auth-related JSON into models: a user profile with its achievements map, and a completion
 * response with success flag, session token and code.
 */
package com.bravebex.networking.services.parsers

import com.bravebex.networking.model.ProfileItem

import java.util.HashMap

import org.json.JSONObject

class AuthParser {

    fun parseProfile(jsonObject: JSONObject): ProfileItem {
        val profile = ProfileItem()
        // Missing identity and name fields become null and missing counts become 0, while the
        // "title" key fills description with "" as its fallback.
        profile.uid = jsonObject.optString("_id", null)
        profile.email = jsonObject.optString("email", null)
        profile.username = jsonObject.optString("username", null)
        profile.referralsCount = jsonObject.optInt("referralsCount", 0)
        profile.firstName = jsonObject.optString("firstName", null)
        profile.lastName = jsonObject.optString("lastName", null)
        profile.connectionCount = jsonObject.optInt("connectionCount", 0)
        profile.description = jsonObject.optString("title", "")
        val achievementsOptObject = jsonObject.optJSONObject("achievements")
        // Without an achievements object, the profile keeps whatever achievements ProfileItem
        // starts with.
        if (achievementsOptObject != null) {
            profile.achievements = parseAchievements(achievementsOptObject)
        }
        val copiedOnboardingDecksAt = jsonObject.optString("copiedOnboardingDecksAt", "")
        // Interest counts as selected only when copiedOnboardingDecksAt is present and non-empty.
        profile.setInterestSelected(copiedOnboardingDecksAt.isNotEmpty())
        return profile
    }

    fun parseAchievements(achievementsJson: JSONObject): HashMap<String, String> {
        val result = HashMap<String, String>()
        val it = achievementsJson.keys()
        while (it.hasNext()) {
            val name = it.next() ?: continue
            // Every key is copied, with its value read as a string.
            result.put(name, achievementsJson.optString(name) ?: "")
        }
        return result
    }

    fun parseCompletionResponse(jsonObject: JSONObject): CompletionResponse {
        val success = jsonObject.optBoolean("success", false)
        // A missing session_token yields "", not null, so the data class default of null is not
        // used on this path.
        val bravebexToken = jsonObject.optString("session_token", "")
        val code = jsonObject.optString("code")
        return CompletionResponse(success, bravebexToken, code)
    }
}
