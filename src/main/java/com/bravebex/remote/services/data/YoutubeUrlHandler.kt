package com.bravebex.remote.services.data

import android.os.Bundle
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.services.network.Tools
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.util.Locale
import java.util.regex.Pattern

/**
 * Reads a YouTube video's formats from its watch page (the player response embedded in it).
 * Formats the page gives with a plain url come back signed; the others keep an empty url, and
 * fetchStreamUrl looks for them again.
 */
object YoutubeUrlHandler {
    private const val TAG = "YoutubeUrlHandler"
    var WATCH_URL = "https://www.youtube.com/watch?v=%s&hl=en"
    private const val PLAYER_RESPONSE_MARKER = "ytInitialPlayerResponse"

    private val linkIdPattern = Pattern.compile(
        "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([a-zA-Z0-9_-]{11})"
    )
    private val bareIdPattern = Pattern.compile("^[a-zA-Z0-9_-]{11}$")

    class StreamsUrls(@JvmField val videoStream: String?, @JvmField val audioStream: String?)

    /**
     * The 11 character video id of a YouTube link, or the argument itself when it is a bare id;
     * null otherwise.
     */
    @JvmStatic
    fun getVideoId(urlOrId: String?): String? {
        if (urlOrId.isNullOrEmpty()) {
            return null
        }
        if (bareIdPattern.matcher(urlOrId).matches()) {
            return urlOrId
        }
        val matcher = linkIdPattern.matcher(urlOrId)
        return if (matcher.find()) matcher.group(1) else null
    }

    /**
     * True for a YouTube video the viewer can open in its panorama player, that is one whose id
     * can be read from the link or uid. Decided from the string alone, without network.
     */
    @JvmStatic
    fun isYoutubeVideo360(urlOrId: String?): Boolean = getVideoId(urlOrId) != null

    /**
     * One item per quality, highest first; null when the page can't be had.
     */
    @JvmStatic
    fun fetchStreams(urlOrId: String): List<YoutubeVideoItem>? {
        val videoId = getVideoId(urlOrId) ?: throw IllegalArgumentException("Not a YouTube video: $urlOrId")
        val streamingData = fetchStreamingData(videoId) ?: return null

        val audio = bestAudioFormat(streamingData.optJSONArray("adaptiveFormats"))
        val items = ArrayList<YoutubeVideoItem>()
        streamingData.optJSONArray("formats").forEachObject { format ->
            toVideoItem(videoId, format, null)?.let { items.add(it) }
        }
        streamingData.optJSONArray("adaptiveFormats").forEachObject { format ->
            if (format.optString("mimeType").startsWith("video/mp4") && audio != null) {
                toVideoItem(videoId, format, audio)?.let { items.add(it) }
            }
        }
        return items
            .distinctBy { it.quality }
            .sortedByDescending { it.height }
    }

    /**
     * The urls of item; an unsigned item is looked up again and gives null when its format still
     * has no plain url.
     */
    @JvmStatic
    fun fetchStreamUrl(item: YoutubeVideoItem): StreamsUrls? {
        if (item.hasSignedStream()) {
            return StreamsUrls(item.url, item.audioUrl)
        }
        val streamingData = fetchStreamingData(item.uid) ?: return null
        var videoUrl: String? = null
        var audioUrl: String? = null
        listOf(streamingData.optJSONArray("formats"), streamingData.optJSONArray("adaptiveFormats")).forEach { formats ->
            formats.forEachObject { format ->
                val url = format.optString("url")
                if (url.isNotEmpty()) {
                    when (format.optInt("itag")) {
                        item.itag -> videoUrl = url
                        item.audioItag -> audioUrl = url
                    }
                }
            }
        }
        if (videoUrl == null || (item.audioItag > 0 && audioUrl == null)) {
            FdLog.d(TAG, "no plain url for itag ${item.itag} of ${item.uid}")
            return null
        }
        return StreamsUrls(videoUrl, audioUrl)
    }

    private fun fetchStreamingData(videoId: String): JSONObject? {
        val headers = Bundle().apply {
            putString("Accept-Language", "en-US,en;q=0.8")
        }
        val result = Tools.fetchData(String.format(Locale.ENGLISH, WATCH_URL, videoId), null, headers)
        if (result == null || result.code / 100 != 2 || result.data.isNullOrEmpty()) {
            FdLog.d(TAG, "watch page of $videoId not loaded: ${result?.code}")
            return null
        }
        val playerResponse = extractPlayerResponse(result.data) ?: return null
        return playerResponse.optJSONObject("streamingData")
    }

    private fun extractPlayerResponse(page: String): JSONObject? {
        val marker = page.indexOf(PLAYER_RESPONSE_MARKER)
        if (marker < 0) {
            return null
        }
        val start = page.indexOf('{', marker)
        if (start < 0) {
            return null
        }
        return try {
            JSONTokener(page.substring(start)).nextValue() as? JSONObject
        } catch (e: JSONException) {
            FdLog.d(TAG, "player response not readable: ${e.message}")
            null
        }
    }

    private fun bestAudioFormat(formats: JSONArray?): JSONObject? {
        var best: JSONObject? = null
        formats.forEachObject { format ->
            if (format.optString("mimeType").startsWith("audio/mp4") &&
                (best == null || format.optLong("bitrate") > best!!.optLong("bitrate"))
            ) {
                best = format
            }
        }
        return best
    }

    private fun toVideoItem(videoId: String, format: JSONObject, audio: JSONObject?): YoutubeVideoItem? {
        val height = format.optInt("height")
        if (height <= 0) {
            return null
        }
        val quality = format.optString("qualityLabel").ifEmpty { "${height}p" }
        return YoutubeVideoItem(
            videoId,
            format.optString("url"),
            height,
            format.optInt("width"),
            quality,
            format.optInt("itag"),
            audio?.optInt("itag") ?: 0
        ).apply {
            audioUrl = audio?.optString("url")?.takeIf { it.isNotEmpty() }
        }
    }

    private inline fun JSONArray?.forEachObject(action: (JSONObject) -> Unit) {
        if (this == null) {
            return
        }
        for (i in 0 until length()) {
            optJSONObject(i)?.let(action)
        }
    }
}
