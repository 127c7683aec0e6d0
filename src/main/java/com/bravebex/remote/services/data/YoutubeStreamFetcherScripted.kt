/*
 * Runs the remotely loaded "Youtube:streams" script with the video id and returns its result as
 * indented JSON text instead of parsed items. An error result becomes a DynamicExecutorException,
 * with a fallback message when the engine gives none.
 */
package com.bravebex.remote.services.data

import com.bravebex.dynamicengine.DynamicExecutorException
import com.bravebex.dynamicengine.DynamicScriptEngine2
import com.bravebex.dynamicengine.ErrorExecutionResult
import com.bravebex.dynamicengine.SuccessExecutionResult
import com.bravebex.remote.IRemoteScriptLoader

class YoutubeStreamFetcherScripted(
    private val scriptEngine: DynamicScriptEngine2,
    private val scriptLoader: IRemoteScriptLoader
) {
    fun getStreams(id: String): String {
        val script = scriptLoader.getScriptForSource("Youtube:streams")
        val executionResult = scriptEngine.executeDynamicScript(script, mapOf("videoId" to id))
        when (executionResult) {
            is ErrorExecutionResult -> throw DynamicExecutorException(executionResult.errorMessage ?: "Error message is empty")
        }
        // toString(4) indents nested JSON by four spaces per level.
        return (executionResult as SuccessExecutionResult).resultContext.toString(4)
    }
}
