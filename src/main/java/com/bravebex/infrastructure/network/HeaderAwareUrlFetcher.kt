/*
 * Performs blocking HTTP GET or POST calls through HttpURLConnection and turns the outcome into a
 * FetchResponse. fetch picks a private method by the upper-cased verb. Each of those opens a
 * connection and copies the request headers onto it, POST also writes the body, and then the
 * connection goes to readResponse. readResponse triggers the exchange, reads the body and headers,
 * and disconnects in its finally block, so each connection serves a single request.
 */
package com.bravebex.infrastructure.network

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class HeaderAwareUrlFetcher : IFetcher {
    override fun fetch(request: FetchRequest): FetchResponse {
        // Verb matching ignores case, so "get" and "Get" both reach doGet. Any other verb, such as
        // PUT, throws before a connection is opened.
        return when (request.verb.toUpperCase()) {
            "GET" -> doGet(request)
            "POST" -> doPost(request)
            else -> throw IllegalArgumentException("Only GET and POST requests are supported now")
        }
    }

    private fun doPost(fetchRequest: FetchRequest): FetchResponse {
        val connection = URL(fetchRequest.url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doInput = true
        // doOutput must be true before outputStream is requested below, or writing the body fails.
        connection.doOutput = true
        connection.useCaches = false

        fetchRequest.headers?.forEach { connection.setRequestProperty(it.key, it.value) }

        // A null body skips the write entirely.
        fetchRequest.body?.let { body ->
            val wr = OutputStreamWriter(connection.outputStream)
            wr.write(body)
            wr.flush()
            wr.close()
        }
        return readResponse(connection, fetchRequest)
    }

    private fun doGet(fetchRequest: FetchRequest): FetchResponse {
        val connection = URL(fetchRequest.url).openConnection() as HttpURLConnection
        fetchRequest.headers?.forEach { connection.setRequestProperty(it.key, it.value) }
        return readResponse(connection, fetchRequest)
    }

    private fun readResponse(connection: HttpURLConnection, request: FetchRequest): FetchResponse {
        try {
            // Reading responseCode first makes the request happen. For error statuses, readBody reads
            // errorStream, so a FetchResponse with that status is returned.
            val status = connection.responseCode

            val responseBody = readBody(connection)
            // Each header name maps to a copy of its value list. The null check drops any key
            // whose lookup yields null.
            val responseHeaders = connection.headerFields
                    .keys
                    .mapNotNull { key ->
                        val found = connection.headerFields[key]
                        return@mapNotNull if (found != null) {
                            Pair(key, found.toList())
                        } else {
                            null
                        }
                    }
                    .toMap()

            return FetchResponse(request, responseBody, status, responseHeaders)
        } finally {
            connection.disconnect()
        }
    }

    private fun readBody(connection: HttpURLConnection): String {
        val responseBuilder = StringBuilder()
        // Status 400 and above reads errorStream, which can be null, for example when the server
        // sent no body. In that case an empty string is returned.
        val stream = (if (connection.responseCode >= 400) connection.errorStream else connection.inputStream)
            ?: return responseBuilder.toString()
        BufferedInputStream(stream).use { input ->
            val bufferedReader = BufferedReader(InputStreamReader(input))
            while (true) {
                val ch = bufferedReader.read()
                if (ch != -1) {
                    // Characters are copied one by one, so line terminators are kept as sent.
                    responseBuilder.append(ch.toChar())
                } else {
                    break
                }
            }
        }
        return responseBuilder.toString()
    }
}
