/*
 * Maps four fixed English default-deck titles and descriptions to localized string resources, read
 * through the Context on each call. Any other id is returned unchanged.
 */
package com.bravebex.flat.configs

import android.content.Context
import com.bravebex.evry.R
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver

class DeckTitleResolver(val context: Context) : IDefaultDecksTitleResolver {

    override fun resolve(id: String): String {
        // Matching is exact and case-sensitive, so text that differs in spacing or case goes to
        // the else branch.
        return when (id) {
            "Trending Everywhere" -> context.getString(R.string.shell_trending_deck_title)
            "Based on views from all users" -> context.getString(R.string.shell_trending_deck_description)
            "Popular with Your Friends" -> context.getString(R.string.shell_feed_deck_title)
            "Based on views from friends" -> context.getString(R.string.shell_feed_deck_description)
            else -> id
        }

    }
}
