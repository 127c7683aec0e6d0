/*
 * Turns JSON resource payloads into ResourceModel objects. The string overload parses the text as
 * an array and passes it to the array overload, which calls parseResource on each element and
 * keeps those that parse. parseResource fills the model's fields and hands the nested "source"
 * object to SourceModelParser. The same delta reaches every element and is used only to shift
 * creation timestamps.
 */
package com.bravebex.networking.services.parsers

import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.model.CommentModel
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.subhandlers.SocialSubhandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ResourceModelParser {
    /**
     * Text that is not a valid JSON array is logged and yields an empty list rather than an
     * exception.
     */
    fun parseResourceList(json: String, delta: Long): List<ResourceModel> {
        return try {
            parseResourceList(JSONArray(json), delta)
        } catch (e: JSONException) {
            FdLog.e(SocialSubhandler.TAG, e)
            ArrayList()
        }
    }

    fun parseResourceList(jsonArray: JSONArray, delta: Long): List<ResourceModel> {
        val items = ArrayList<ResourceModel>()
        for (i in 0 until jsonArray.length()) {
            // Failures are caught per element, so one bad entry (not an object, no "_id", or a
            // connection without "_id") is logged and skipped while the rest are still returned.
            try {
                val json = jsonArray.getJSONObject(i)
                val model = parseResource(json, delta)
                if (model != null) {
                    items.add(model)
                }
            } catch (e: JSONException) {
                FdLog.e(SocialSubhandler.TAG, e)
            }
        }
        return items
    }

    @Throws(JSONException::class)
    fun parseResource(resourceJson: JSONObject, delta: Long): ResourceModel {
        // "_id" is required and throws if absent; a missing type reads as empty and maps to 0.
        val model = ResourceModel(
            resourceJson.getString("_id"),
            resourceJson.optString("title"),
            // 1 for text resources, 0 for video and anything else
            when (resourceJson.optString("type")) {
                "video" -> 0
                "text" -> 1
                else -> 0
            }
        )
        model.icon = resourceJson.optString("icon")
        model.ownerId = resourceJson.optString("ownerFacebookId")
        // created_ts is read as seconds and scaled to milliseconds; for example created_ts 1000
        // with delta 500 gives 1,000,000 - 500 = 999,500. A missing or zero value uses the current
        // time instead, without subtracting delta.
        val createdTs = resourceJson.optLong("created_ts") * 1000
        model.created = if (createdTs == 0L) System.currentTimeMillis() else createdTs - delta
        model.viewCount = resourceJson.optInt("viewCount")
        model.commentCount = resourceJson.optInt("commentCount")
        model.reactionCount = resourceJson.optInt("reactionCount")
        model.commentCount = resourceJson.optInt("commentCount")
        model.bookmarkCount = resourceJson.optInt("bookmarkCount")
        model.reactionTag = resourceJson.optString("myReaction")
        model.duration = resourceJson.optLong("duration")
        model.creationDate = resourceJson.optLong("pubDate")
        model.description = resourceJson.optString("description")
        model.url = resourceJson.optString("url")
        model.contentAuthor = resourceJson.optString("author")
        model.isBookmarked = resourceJson.optBoolean("isBookmarkedByMe")
        model.totalConnectionCount = resourceJson.optInt("totalConnectionCount")
        model.notSafe = resourceJson.optBoolean("notSafe")
        val providerRaw = resourceJson.optJSONObject("source")
        if (providerRaw != null) {
            // A source that fails to parse leaves provider unset, and the resource is still
            // returned.
            try {
                model.provider = SourceModelParser.parseSource(providerRaw)
            } catch (ignored: JSONException) {
            }
        }
        val lastComment = resourceJson.optJSONObject("lastComment")
        if (lastComment != null) {
            val userProfile = lastComment.optJSONObject("user")
            var profileItem: ProfileItem? = null
            if (userProfile != null) {
                profileItem = ProfileItem().apply {
                    uid = userProfile.optString("_id")
                    username = userProfile.optString("username")
                    firstName = userProfile.optString("firstName")
                    lastName = userProfile.optString("lastName")
                }
            }
            val payload = lastComment.optJSONObject("payload")
            // A null fallback lets a missing message become an empty string, which the check below
            // rejects.
            val message = payload?.optString("message", null) ?: ""
            val emoji = payload?.optString("emoji") ?: ""
            // A last comment is attached only when its user has a non-empty "_id" and the message
            // is non-empty; otherwise comments keeps its default.
            if (profileItem != null && !profileItem.uid!!.isEmpty() && !message.isEmpty()) {
                model.comments = listOf(CommentModel(profileItem, message, emoji))
            }
        }

        val connections = ArrayList<ProfileItem>()
        val connectionsRaw = resourceJson.optJSONArray("connections")
        if (connectionsRaw != null && connectionsRaw.length() > 0) {
            val jsonUsers = ArrayList<JSONObject>()
            for (i in 0 until connectionsRaw.length()) {
                // Entries that are not objects are dropped here, but an object without "_id"
                // throws below and drops the whole resource.
                val raw = connectionsRaw.optJSONObject(i)
                if (raw != null)
                    jsonUsers.add(raw)
            }
            for (jsonUser in jsonUsers) {
                val profileItem = ProfileItem().apply {
                    uid = jsonUser.getString("_id")
                    username = jsonUser.optString("username")
                    firstName = jsonUser.optString("firstName")
                    lastName = jsonUser.optString("lastName")
                }
                connections.add(profileItem)
            }
        }
        // Assigned even when nothing was found, so connections becomes an empty list.
        model.connections = connections
        val countRaw = resourceJson.optJSONObject("count")
        if (countRaw != null && countRaw.length() > 0) {
            // Counts are copied by position in EMOTIONS_TAGS, so emotionsAmounts needs at least as
            // many slots as there are tags; tags absent from "count" read as 0. A missing or empty
            // "count" leaves every count at its default.
            val tagAmount = DomainConstants.EMOTIONS_TAGS.size
            for (i in 0 until tagAmount) {
                model.emotionsAmounts[i] = countRaw.optInt(DomainConstants.EMOTIONS_TAGS[i])
            }
            model.likeAmount = countRaw.optInt("like")
            model.dislikeAmount = countRaw.optInt("dislike")
        }
        val metaTagsRaw = resourceJson.optJSONArray("metaTags")
        if (metaTagsRaw != null) {
            // Empty strings are filtered out; when "metaTags" is absent, metaTags is not assigned.
            val metaTags = (0 until metaTagsRaw.length()).map { metaTagsRaw.optString(it) }
            val filteredTags = ArrayList<String>()
            for (tag in metaTags) {
                if (!tag.isNullOrEmpty()) filteredTags.add(tag)
            }
            model.metaTags = filteredTags
        }
        return model
    }
}
