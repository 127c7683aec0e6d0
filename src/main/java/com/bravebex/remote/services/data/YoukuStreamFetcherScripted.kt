/*
 * Runs a remotely loaded script for a video id and turns its JSON result into VideoItem objects,
 * overriding the base fetcher's getStreams. getStreams loads the script stored under ScriptId and
 * passes the id to it as "videoId". An error result is thrown as DynamicExecutorException, and a
 * success context goes to parseVideoItems.
 */
package com.bravebex.remote.services.data

import com.bravebex.dynamicengine.DynamicExecutorException
import com.bravebex.dynamicengine.DynamicScriptEngine2
import com.bravebex.dynamicengine.ErrorExecutionResult
import com.bravebex.dynamicengine.SuccessExecutionResult
import com.bravebex.infrastructure.cast
import com.bravebex.infrastructure.toList
import com.bravebex.remote.IRemoteScriptLoader
import org.json.JSONObject

class YoukuStreamFetcherScripted(
    private val scriptEngine: DynamicScriptEngine2,
    private val scriptLoader: IRemoteScriptLoader
) : YoukuStreamFetcher() {
    override fun getStreams(id: String): List<VideoItem> {
        val script = scriptLoader.getScriptForSource(ScriptId)
        val executionResult = scriptEngine.executeDynamicScript(script, mapOf("videoId" to id))
        // Only the error case is branched on here; the cast below treats every other result as a
        // success.
        when (executionResult) {
            is ErrorExecutionResult -> throw DynamicExecutorException(executionResult.errorMessage ?: "Error message is empty")
        }
        val results = (executionResult as SuccessExecutionResult).resultContext
        return parseVideoItems(results)
    }

    /**
     * Expects a "videoItems" array of objects, each with uid, url, height, width and quality; a
     * missing key or wrong type makes the JSONObject getter throw JSONException.
     */
    private fun parseVideoItems(results: JSONObject): List<VideoItem> = results.getJSONArray("videoItems")
        .toList()
        .cast<JSONObject>()
        .map {
            VideoItem(
                uid = it.getString("uid"),
                url = it.getString("url"),
                height = it.getInt("height"),
                width = it.getInt("width"),
                quality = it.getString("quality")
            )
        }

    companion object {
        /**
         * Key passed to the script loader to pick which script runs.
         */
        const val ScriptId = "Youku:streams"
    }
}
