/*
 * Builds an _id $in filter from ids, each URL-encoded as UTF-8 and joined by colons. Empty input
 * gives an empty string.
 */
package com.bravebex.flat.utils

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

private val charsetName = StandardCharsets.UTF_8.name()

fun queryFilterByIds(idsList: Collection<String>): String {
    return if (idsList.isNotEmpty()) {
        "_id:\$in:${idsList.joinToString(":") { URLEncoder.encode(it, charsetName) }}"
    } else {
        ""
    }
}
