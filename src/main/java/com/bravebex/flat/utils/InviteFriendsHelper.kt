/*
 * Builds invite HTML by filling the invite_friends.html asset template with a text color and a
 * content fragment. The fragment is either a preformatted info paragraph or a bulleted list from a
 * string array. BASE_URL and CONTENT_TYPE_HTML are exposed for loading the result.
 */
package com.bravebex.flat.utils

import android.content.Context
import com.bravebex.evry.R
import com.bravebex.main.geHexColor
import com.bravebex.main.safetyRead

object InviteFriendsHelper {

    const val BASE_URL = "file:///android_asset/"
    const val CONTENT_TYPE_HTML = "text/html"

    fun getVoyagerHtml(context: Context, textColorId: Int):String {
        return buildHtml(
                context,
                "<pre class=\"item\">" + context.resources.getString(R.string.flat_invite_friends_as_voyager_info) + "</pre>",
                textColorId
        )
    }

    fun getInviteFriendsHtml(context: Context, textColorId: Int):String {

        val list = StringBuilder().apply {
            append("<ul align=\"left\">")
            context.resources.getStringArray(R.array.flat_base_exclusive_invite_info_array).forEachIndexed { _, s ->
                append("<li class=\"item\">$s</li>")
            }
            append("</ul>")
        }.toString()

        return buildHtml(
                context,
                list,
                textColorId
        )
    }

    /**
     * Only the first TEXT_COLOR and the first LIST placeholder are replaced, color first. If
     * safetyRead returns null, the result is an empty string.
     */
    private fun buildHtml(context: Context, list: String, textColorId: Int):String {

        val assets = context.assets
        val html = assets.safetyRead("invite_friends.html") ?: ""

        return html.replaceFirst("TEXT_COLOR", context.geHexColor(textColorId))
                .replaceFirst("LIST", list)
    }

}
