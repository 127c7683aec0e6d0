/*
 * Reads the server's clock from the X-Current-Time header and measures the device clock's offset
 * from it. The header overloads reduce to the String overload. That overload falls back to the
 * device clock only when the value is null, and a malformed value throws to the caller.
 */
package com.bravebex.networking.utils

import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IHeaderProvider
import com.bravebex.infrastructure.network.getHeaderValue

import java.util.regex.Pattern

object ServerTimeUtils {
    fun getCurrentServerTime(responseWithHeader: IHeaderProvider): Long {
        val header = responseWithHeader.getHeaderValue("X-Current-Time")
        return getCurrentServerTime(header)
    }

    fun getCurrentServerTime(responseWithHeader: FetchResponse): Long {
        val header = responseWithHeader.getHeaderValue("X-Current-Time")
        return getCurrentServerTime(header)
    }

    fun getCurrentServerTime(timestamp: String?): Long {
        return timestamp?.let { parseServerTimestamp(timestamp) } ?: System.currentTimeMillis()
    }

    fun getServerTimeDelta(responseWithHeader: IHeaderProvider): Long {
        val serverTime = getCurrentServerTime(responseWithHeader)
        // A positive result means the device clock is ahead of the server. With no header both
        // readings are device time, so the delta is about zero.
        return System.currentTimeMillis() - serverTime
    }

    fun getServerTimeDelta(responseWithHeader: FetchResponse): Long {
        val serverTime = getCurrentServerTime(responseWithHeader)
        return System.currentTimeMillis() - serverTime
    }

    // Turns "seconds.fraction" into milliseconds, padding or cutting the fraction to three digits
    private fun parseServerTimestamp(dateString: String): Long {
        require(dateString.contains(".")) { "String $dateString does not contain '.'" }
        val parts = dateString.split(Pattern.quote(".").toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

        require(parts.size <= 2) { "String $dateString must contain only one '.' symbol" }

        // "12.5" gives 12500 and "12.3456" gives 12345; any non-digit text makes toLong throw.
        return (parts[0] + (parts[1] + "000").substring(0, 3)).toLong()
    }
}
