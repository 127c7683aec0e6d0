/*
 * Keeps a one-entry memo of the last search result, keyed on query, count, type and safe-search
 * flag. Each save replaces the previous entry, get returns the list only on an exact key match,
 * and dispose clears it.
 */
package com.bravebex.database

import com.bravebex.remote.services.data.RemoteVideoItemDescription

import kotlin.Pair

class YoutubeCache {
    private var cachedResult: Pair<String, List<RemoteVideoItemDescription>>? = null

    operator fun get(query: String, count: Int, type: Int, isSafeSearch: Boolean): List<RemoteVideoItemDescription>? {
        // Any difference in the four arguments, or no saved entry, yields null.
        return if (cachedResult?.first == buildKey(query, count, type, isSafeSearch)) cachedResult?.second else null
    }

    fun save(query: String, count: Int, type: Int, isSafeSearch: Boolean,
             list: List<RemoteVideoItemDescription>) {
        val key = buildKey(query, count, type, isSafeSearch)
        cachedResult = key to list
    }

    fun dispose() {
        cachedResult = null
    }

    private fun buildKey(query: String, count: Int, type: Int, isSafeSearch: Boolean): String {
        // For example, query "cats", count 10, type 1 and true give "10|1|true|cats".
        return "$count|$type|$isSafeSearch|$query"
    }
}
