/*
 * Queries the YouTube Data API for keyword search results, a channel's playlists and a playlist's
 * videos, turning each result into a RemoteVideoItemDescription. Every list call builds a
 * GenericUrl carrying the key, runs it through the transport's request factory and converts the
 * reply to org.json. Search and playlist-item results then get one more call, on the videos
 * resource through the fetcher, to fill durations. Items whose id can't be encoded are dropped.
 */
package com.bravebex.remote.services.data

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.data.SocialResources
import com.google.api.client.http.GenericUrl
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.GenericJson
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.JsonObjectParser
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Video and playlist lists from the YouTube Data API (v3). List calls go through the http
 * transport; the durations of found videos are read with the fetcher.
 */
class YoutubeInteraction(
    transport: HttpTransport,
    private val jsonFactory: JsonFactory,
    private val fetcher: IFetcher
) {
    /**
     * Shared by every list call; each request it makes parses its body as JSON with jsonFactory,
     * which parseAs in query needs.
     */
    private val requestFactory = transport.createRequestFactory { request ->
        request.setParser(JsonObjectParser(jsonFactory))
    }

    /**
     * type: 1 3D videos, 2/3/4 360/180/270 panoramas (searched by that word), else any video.
     */
    fun getVideosByKeyword(keyword: String, count: Int, type: Int, safeSearch: Boolean): List<RemoteVideoItemDescription> {
        // Type 2 with keyword "beach" searches "360 beach" and tags the results ["360"]; type 1
        // instead adds videoDimension=3d to the query.
        val panorama = when (type) {
            2 -> "360"
            3 -> "180"
            4 -> "270"
            else -> null
        }
        val url = apiUrl("search").apply {
            put("part", "snippet")
            put("type", "video")
            // A count of 80 asks for 50, and a count of -5 asks for 0.
            put("maxResults", count.coerceIn(0, MAX_RESULTS))
            put("q", if (panorama != null) "$panorama $keyword" else keyword)
            put("safeSearch", if (safeSearch) "strict" else "none")
            if (type == 1) {
                put("videoDimension", "3d")
            }
        }
        // One tag list is shared by all results: the panorama word, 2d/horizontal3d for 3D, or
        // 2d/flat for any other type.
        val metaTags = when {
            panorama != null -> listOf(panorama)
            type == 1 -> listOf("2d", "horizontal3d")
            else -> listOf("2d", "flat")
        }
        val items = query(url).optJSONArray("items") ?: return emptyList()
        val videos = (0 until items.length()).mapNotNull { index ->
            val item = items.getJSONObject(index)
            val videoId = item.optJSONObject("id")?.optString("videoId").orEmpty()
            // Search results nest the video id under id.videoId; a missing one becomes an empty
            // id.
            toDescription(videoId, item.getJSONObject("snippet"))?.apply { this.metaTags = metaTags }
        }
        fillDurations(videos)
        return videos
    }

    fun getPlaylistForChannel(channelId: String, count: Int): List<RemoteVideoItemDescription> {
        val url = apiUrl("playlists").apply {
            put("part", "snippet")
            put("channelId", channelId)
            put("maxResults", count.coerceIn(0, MAX_RESULTS))
        }
        val items = query(url).optJSONArray("items") ?: return emptyList()
        return (0 until items.length()).mapNotNull { index ->
            val item = items.getJSONObject(index)
            toDescription(item.optString("id"), item.getJSONObject("snippet"))
        }
    }

    fun getVideosForPlaylist(playlistId: String, count: Int): List<RemoteVideoItemDescription> {
        val url = apiUrl("playlistItems").apply {
            put("part", "snippet")
            put("playlistId", playlistId)
            put("maxResults", count.coerceIn(0, MAX_RESULTS))
        }
        val items = query(url).optJSONArray("items") ?: return emptyList()
        val videos = (0 until items.length()).mapNotNull { index ->
            val snippet = items.getJSONObject(index).getJSONObject("snippet")
            // Playlist items name the video in snippet.resourceId, not in the item's own id.
            val videoId = snippet.optJSONObject("resourceId")?.optString("videoId").orEmpty()
            toDescription(videoId, snippet)
        }
        fillDurations(videos)
        return videos
    }

    private fun apiUrl(resource: String) = GenericUrl("$API_URL/$resource").apply {
        put("key", API_KEY)
    }

    private fun query(url: GenericUrl): JSONObject {
        // A failed request throws out of execute to the list method's caller; disconnect in
        // finally runs whether parsing succeeds or not.
        val response = requestFactory.buildGetRequest(url).execute()
        try {
            val json = response.parseAs(GenericJson::class.java)
            // The reply is written back to text and reparsed so the class works only with
            // org.json.
            return JSONObject(jsonFactory.toString(json))
        } finally {
            response.disconnect()
        }
    }

    /**
     * An id that SocialResources rejects drops the item.
     */
    private fun toDescription(id: String, snippet: JSONObject): RemoteVideoItemDescription? {
        return try {
            RemoteVideoItemDescription().apply {
                // setSchemeId splits the encoded resource at its first ':' into type and id. An
                // exception here or in the lines below is logged, and the resulting null is
                // dropped by mapNotNull.
                setSchemeId(SocialResources.encodeResource(SocialResources.TYPE_YOUTUBE, id))
                title = snippet.optString("title")
                description = snippet.optString("description")
                icon = thumbnail(snippet.optJSONObject("thumbnails"))
                created = parseDate(snippet.optString("publishedAt"))
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
            null
        }
    }

    private fun thumbnail(thumbnails: JSONObject?): String {
        if (thumbnails == null) {
            return ""
        }
        // The first non-empty url wins, so thumbnails with only medium and default sizes give the
        // medium one.
        for (size in listOf("maxres", "high", "medium", "default")) {
            thumbnails.optJSONObject(size)?.optString("url")?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        return ""
    }

    private fun parseDate(value: String): Long {
        if (value.isEmpty()) {
            return 0L
        }
        return try {
            // The pattern stops after the seconds, so a trailing "Z" or fraction is ignored and
            // the time is read as UTC; unparsable text gives 0.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(value)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Durations come from the videos resource (ISO 8601, "PT4M13S"); a failed call leaves them 0.
     */
    private fun fillDurations(videos: List<RemoteVideoItemDescription>) {
        if (videos.isEmpty()) {
            return
        }
        try {
            val url = apiUrl("videos").apply {
                put("part", "contentDetails")
                // All ids go in one comma-separated request, and replies are matched back by id,
                // so their order doesn't matter.
                put("id", videos.joinToString(",") { it.id })
            }
            val response = fetcher.fetch(FetchRequest("GET", url.build()))
            if (!response.successWithContent()) {
                return
            }
            val items = JSONObject(response.responseText).optJSONArray("items") ?: return
            val durations = HashMap<String, Long>()
            for (index in 0 until items.length()) {
                val item = items.getJSONObject(index)
                // A missing duration becomes an empty string, which parseDuration turns into 0.
                durations[item.optString("id")] =
                    parseDuration(item.optJSONObject("contentDetails")?.optString("duration").orEmpty())
            }
            // Videos absent from the reply keep the duration they had, which is 0 for a new
            // description.
            videos.forEach { video -> durations[video.id]?.let { video.duration = it } }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * Milliseconds of an ISO 8601 duration such as "PT1H2M3S".
     */
    private fun parseDuration(value: String): Long {
        // "PT4M13S" gives groups null, null, 4, 13: ((0*24+0)*60+4)*60+13 = 253 seconds, returned
        // as 253000 ms.
        val matcher = DURATION_PATTERN.matcher(value)
        if (!matcher.matches()) {
            return 0L
        }
        val days = matcher.group(1)?.toLong() ?: 0L
        val hours = matcher.group(2)?.toLong() ?: 0L
        val minutes = matcher.group(3)?.toLong() ?: 0L
        val seconds = matcher.group(4)?.toLong() ?: 0L
        return (((days * 24 + hours) * 60 + minutes) * 60 + seconds) * 1000
    }

    companion object {
        private const val TAG = "YoutubeInteraction"
        private const val API_URL = "https://www.googleapis.com/youtube/v3"
        private const val API_KEY = "YOUR_YOUTUBE_API_KEY"
        private const val MAX_RESULTS = 50
        /**
         * Each unit is optional; weeks or fractional seconds fail the match, and the duration is
         * then 0.
         */
        private val DURATION_PATTERN = java.util.regex.Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?")
    }
}
