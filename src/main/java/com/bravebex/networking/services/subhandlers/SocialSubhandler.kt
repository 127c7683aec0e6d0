/*
 * Shared base for social request handlers. Each subclass declares the request means it accepts and
 * handles the matching events, while this class supplies the auth token, the profile and JSON
 * parsers for common response shapes. The token and profile are read from the provider on every
 * access and are not cached here. The parsers differ in how they fail: three log and return a
 * default, one logs and rethrows, and one lets the exception reach the caller.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle

import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.ResourceItem
import com.bravebex.networking.services.network.Tools

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class SocialSubhandler(
        private val profileProvider: IAuthDataProvider
) {

    companion object {

        /**
         * A getter rather than a stored value, so it reads className at access time; a stored
         * initializer here would run before className is set, because companion properties
         * initialize in declaration order.
         */
        val TAG: String
            get() = className
        private val className = SocialSubhandler::class.java.name
    }

    abstract val identitiesCanHandle: List<Int>

    abstract fun handle(event: SocialRequestEvent)

    protected val token: String?
        get() = profileProvider.getToken()

    protected fun getProfile(): ProfileItem? {
        return profileProvider.getProvider()
    }

    /**
     * True when "result" equals "success" ignoring case, or when "success" is true; for example,
     * {"result":"SUCCESS"} and {"success":true} both give true, while malformed JSON is logged and
     * gives false.
     */
    protected fun parseActionResult(json: String): Boolean {
        try {
            val jsonObject = JSONObject(json)
            return "success".equals(jsonObject.optString("result", ""), ignoreCase = true) || jsonObject.optBoolean("success", false)
        } catch (e: JSONException) {
            FdLog.e(className, e)
        }

        return false
    }

    protected fun parseResources(json: String, delta: Long): ArrayList<ResourceItem> {
        try {
            // A body that is not a JSON array is logged and thrown on, so the caller reports an error.
            return parseResources(JSONArray(json), delta)
        } catch (e: JSONException) {
            FdLog.e(className, e)
            throw e
        }
    }

    protected fun parseResources(jsonArray: JSONArray?, delta: Long): ArrayList<ResourceItem> {
        val res = ArrayList<ResourceItem>()
        if (jsonArray != null) {
            try {
                var i = 0

                while (i < jsonArray.length()) {
                    val jo = jsonArray.getJSONObject(i)
                    val item = ResourceItem()
                    item.id = jo.optString("_id", null)
                    val createdTime = jo.optLong("created_ts")
                    // created_ts is in seconds and is shifted by the delta in milliseconds; for
                    // example, 100 with delta 500 gives 99500. A missing or zero value falls back
                    // to the device's current time, unshifted.
                    item.created = if (createdTime == 0L) System.currentTimeMillis() else createdTime * 1000 - delta

                    // The two keys already read above are passed to Tools.fromJson. duration and
                    // pubDate are then written as longs, 0 when missing, replacing any entries of
                    // the same name.
                    val bundle = Tools.fromJson(jo, arrayOf("_id", "created_ts"))
                    bundle.putLong("duration", jo.optLong("duration"))
                    bundle.putLong("pubDate", jo.optLong("pubDate"))
                    item.payload = bundle

                    val aUser = jo.optJSONObject("user")
                    if (aUser != null) {
                        item.creator = aUser.optString("username", null)
                        item.creatorUid = aUser.optString("_id", null)

                        val badges = ArrayList<String>()
                        // Only the achievement keys are kept as badges; with no "user" object, the
                        // creator fields and badges are left unset.
                        val achs = aUser.optJSONObject("achievements")
                        if (achs != null) {
                            val iterator = achs.keys()
                            while (iterator.hasNext()) {
                                badges.add(iterator.next())
                            }
                        }
                        item.badges = badges
                    }

                    res.add(item)

                    i++
                }
            } catch (e: JSONException) {
                // A non-object element stops the loop here, and the items parsed so far are
                // returned instead of failing the whole list.
                FdLog.e(className, e)
            }
        }

        return res
    }

    /**
     * Missing string fields become null, except description, which comes from "title" and defaults
     * to empty; counts default to 0. Returns null only when the body is not a JSON object.
     */
    protected fun parseFullProfile(json: String): ProfileItem? {
        try {
            val item = ProfileItem()
            val rootObject = JSONObject(json)

            item.uid = rootObject.optString("_id", null)
            item.email = rootObject.optString("email", null)
            item.username = rootObject.optString("username", null)
            item.firstName = rootObject.optString("firstName", null)
            item.lastName = rootObject.optString("lastName", null)
            item.referralsCount = rootObject.optInt("referralsCount", 0)

            val jsonAchievements = rootObject.optJSONObject("achievements")
            val achievements = HashMap<String, String>()
            if (jsonAchievements != null) {
                val iterator = jsonAchievements.keys()
                while (iterator.hasNext()) {
                    val achievementId = iterator.next()
                    if (achievementId != null) {
                        var image = jsonAchievements.optString(achievementId)
                        if (image == null) {
                            image = ""
                        }

                        achievements[achievementId] = image
                    }
                }
            }
            item.achievements = achievements
            item.description = rootObject.optString("title", "")
            item.connectionCount = rootObject.optInt("connectionCount", 0)

            return item
        } catch (ex: JSONException) {
            FdLog.e(className, ex)
        }

        return null
    }

    /**
     * Unlike the other parsers, this one lets JSONException reach the caller, and a missing
     * "success" field reads as false.
     */
    @Throws(JSONException::class)
    protected fun parseSuccessfulResponse(json: String): Boolean {
        val jsonObject = JSONObject(json)
        return jsonObject.optBoolean("success", false)
    }
}
