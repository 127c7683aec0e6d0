/*
 * Wraps Facebook credentials, the token and the profile id, in a security context whose credential
 * check also accepts the token's scopes. The companion builds these fields. parseFacebookProvider
 * reads the token object and the id, and parseToken turns a non-empty token value into a
 * FacebookToken. fetchPermissions requests the Graph permissions endpoint, and the entries it
 * reports as granted become that token's scopes. Parsing a provider with a token therefore always
 * involves a network call through Tools.fetchData.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.model.FacebookToken
import com.bravebex.networking.services.network.Tools
import org.json.JSONException
import org.json.JSONObject

class FacebookSecurityContext(val fields: FacebookFields) :
    FullFeaturedUserSecurityContext() {

    val facebookToken: FacebookToken?
        get() = fields.token

    val facebookProfileId: String
        get() = fields.profileId

    /**
     * This is empty when there is no token, so hasCredential then depends on the parent check
     * alone.
     */
    val facebookScopes: Array<String>
        get() = facebookToken?.scopes ?: emptyArray()

    override fun hasCredential(id: String?): Boolean {
        return super.hasCredential(id) || facebookScopes.contains(id)
    }

    data class FacebookFields(val token: FacebookToken?, val profileId: String)

    companion object {
        private const val publishPermission = "publish_actions"

        private const val permissionsUrlFormat =
            "%s/me/permissions?access_token=%s"

        /**
         * Both facebookToken and id are required, and a missing key throws JSONException. Parsing
         * the token can trigger a network request.
         */
        @Throws(JSONException::class)
        fun parseFacebookProvider(
            json: JSONObject
        ): FacebookFields {

            val tokenObject = json.getJSONObject("facebookToken")
            val token = parseToken(tokenObject)
            val id = json.getString("id")
            return FacebookFields(token, id)
        }

        val PUBLISH_PERMISSION get() = publishPermission

        @Throws(JSONException::class)
        private fun parseToken(tokenObject: JSONObject?): FacebookToken? {
            // A missing or empty value yields a null token and skips the permissions request.
            val token = if (tokenObject?.has("value") == true) {
                val tokenString = tokenObject.optString("value")
                if (tokenString.isNotEmpty()) {
                    val scopes: Array<String>? = fetchPermissions(tokenString)
                    FacebookToken(tokenString, scopes)
                } else {
                    null
                }
            } else {
                null
            }
            return token
        }

        /**
         * Returns an empty array, not null, when there is no result or the code is not 200. Only
         * granted entries are kept: data [{permission: email, status: granted}, {permission:
         * user_posts, status: declined}] gives ["email"].
         */
        @Throws(JSONException::class)
        private fun fetchPermissions(token: String?): Array<String>? {
            val permissions = ArrayList<String>()
            if (token != null) {
                // The token goes into the query string as given, after the configured Graph base.
                val url = String.format(permissionsUrlFormat, ConstantsNetworkConfiguration.facebookGraphUrl, token)
                val result = Tools.fetchData(url, null, null)
                if (result != null && result.code == 200) {
                    val permissionsJSON = JSONObject(result.data)
                    val data = permissionsJSON.getJSONArray("data")
                    for (i in 0 until data.length()) {
                        val nextPermissionObject = JSONObject(data.get(i).toString())
                        val status = nextPermissionObject.optString("status", null)
                        if (status != null && status == "granted") {
                            val name = nextPermissionObject.getString("permission")
                            permissions.add(name)
                        }
                    }
                }
            }
            FdLog.d("facebook permissions", permissions.joinToString())
            return permissions.toTypedArray()
        }
    }
}
