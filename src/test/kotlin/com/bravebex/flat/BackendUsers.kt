package com.bravebex.flat

import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Other users of the local backend stand-in, acting through its HTTP API as their own apps would
 * (the app under test is one user; a job that needs a second one, a follower or an inviter, uses this).
 */
class BackendUser private constructor(val id: String, private val token: String) {

    companion object {
        private val base get() = System.getProperty("evry.backend")!!

        /** Registers a new anonymous user. */
        fun register(): BackendUser {
            val session = JSONObject(call("POST", "/v2/register/bravebex", null))
            return BackendUser(session.getJSONObject("profile").getString("_id"), session.getString("session_token"))
        }

        /** The user behind a session token (the app's own, from its AccessTokenHolder). */
        fun of(token: String) = BackendUser(JSONObject(call("GET", "/v2/users/me", token)).getString("_id"), token)

        private fun call(method: String, path: String, token: String?, body: String = "{}"): String {
            val connection = URL(base + path).openConnection() as HttpURLConnection
            connection.requestMethod = method
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            if (method == "POST") {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            check(connection.responseCode < 400) { "$method $path: ${connection.responseCode}" }
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        }
    }

    fun follow(other: BackendUser) = call("POST", "/v2/users/${other.id}/follow", token)

    fun profile(of: BackendUser = this) = JSONObject(call("GET", "/v2/users/${of.id}", token))

    fun decks() = JSONArray(call("GET", "/v2/users/me/decks", token))

    fun events() = JSONArray(call("GET", "/v4/events", token))

    /** Views the resource, reporting it as the app does (the first view makes it known). */
    fun view(resourceId: String, payload: JSONObject) = call("POST", "/v4/resources/$resourceId/stop-watch", token, payload.toString())

    fun react(resourceId: String, type: String) =
        call("POST", "/v4/reactions/resources/$resourceId", token, JSONObject().put("reactionType", type).toString())

    /** Replies to the newest comment on the resource. */
    fun replyToLatestComment(resourceId: String, text: String) {
        val latest = JSONObject(call("GET", "/v4/comments/resources/$resourceId", token)).getJSONArray("firstLevelIds").getString(0)
        call("POST", "/v4/comments/replies/$latest", token, JSONObject().put("text", text).toString())
    }
}
