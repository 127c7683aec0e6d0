/*
 * Performs GET and POST over HttpURLConnection and packs status, final URL, body and headers into
 * a FetchResponse. Both paths set the request headers, POST also writes the body, and readResponse
 * then reads everything and disconnects even if reading throws.
 */
package com.bravebex.infrastructure.network

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class GeneralFetcher : IFetcher {
    override fun fetch(request: FetchRequest): FetchResponse {
        // Verb matching ignores case; any verb besides GET and POST throws.
        return when (request.verb.toUpperCase()) {
            "GET" -> performGet(request)
            "POST" -> performPost(request)
            else ->
                throw IllegalArgumentException("Only GET and POST requests are supported now")
        }
    }

    private fun performPost(request: FetchRequest): FetchResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doInput = true
        connection.doOutput = true
        connection.useCaches = false

        request.headers?.forEach {
            connection.setRequestProperty(it.key, it.value)
        }

        // OutputStreamWriter without a charset encodes with the platform default.
        request.body?.let {
            val writer = OutputStreamWriter(connection.outputStream)
            writer.write(it)
            writer.flush()
            writer.close()
        }

        return readResponse(connection, request)
    }

    private fun performGet(request: FetchRequest): FetchResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        request.headers?.forEach {
            connection.setRequestProperty(it.key, it.value)
        }

        return readResponse(connection, request)
    }

    private fun readResponse(connection: HttpURLConnection, request: FetchRequest): FetchResponse {
        try {
            // responseCode sends the request if needed and waits for the reply, so the later reads
            // have data.
            val responseStatus = connection.responseCode
            val responseUrl = connection.url.toString()
            val responseBody = readResponseText(connection)
            val responseHeaders : Map<String, List<String>> = HashMap<String, List<String>>().apply {
                connection.headerFields.keys.forEach { key ->
                    val list = connection.headerFields[key]
                    if (list != null) {
                        // The status line appears under a null key, stored here as the empty
                        // string.
                        put(key ?: "", list.toList())
                    }
                }
            }

            return FetchResponse(request, responseBody, responseStatus, responseHeaders, responseUrl)
        } finally {
            connection.disconnect()
        }
    }

    private fun readResponseText(connection: HttpURLConnection): String {
        val result = StringBuilder()
        var line: String?

        val charsetName : String = connection.contentType?.let {
            if (it.contains("charset=")) {
                // For "text/html; charset=ISO-8859-1" this yields "ISO-8859-1"; without charset=,
                // UTF-8 is used.
                it.substringAfterLast("charset=")
            } else {
                "UTF-8"
            }
        } ?: "UTF-8"

        // Statuses of 400 and up read errorStream, which can be null when there is no body, giving
        // an empty string.
        val stream = (if (connection.responseCode >= 400) connection.errorStream else connection.inputStream)
            ?: return result.toString()
        BufferedInputStream(stream).use {
            val reader = BufferedReader(InputStreamReader(it, charsetName))
            do {
                line = reader.readLine()
                if (line != null) {
                    result.append(line)
                    // Each line gets the platform line separator, so the text ends with one and
                    // CR/LF endings become uniform.
                    result.appendln()
                }
            } while (line != null)
        }

        return result.toString()
    }
}
