/*
 * Helpers to run a block while ignoring its exceptions, cast list elements unchecked, and copy a
 * JSONArray into a list.
 */
package com.bravebex.infrastructure

import org.json.JSONArray
import org.json.JSONException

inline fun safe(action: () -> Unit) {
    try {
        action()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun <T> List<Any?>.cast(): List<T> {
    return map { it as T }
}

@Throws(JSONException::class)
fun JSONArray.toList(): List<Any?> {
    // For length 0 the range is 0..-1, which is empty, so the result is an empty list.
    return (0..(length()-1)).map { index ->
        get(index)
    }.toList()
}
