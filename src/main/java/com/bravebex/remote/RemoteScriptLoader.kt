/*
 * Keeps a map from script id to script text, filled at construction from the fallback provider's
 * JSON object and later overwritten in the background by a fetched JSON object of the same shape.
 * Callers read through getScriptForSource, which wraps the stored text in a ScriptCommand. Every
 * read and write holds the map's lock, so a lookup made while load() runs sees each key's old or
 * new value.
 */
package com.bravebex.remote

import com.bravebex.dynamicengine.ScriptCommand
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.successWithContent
import org.json.JSONObject
import java.util.concurrent.ExecutorService

class RemoteScriptLoader(
    private val threadExecutor: ExecutorService,
    private val fetcher: IFetcher,
    private val fallbackProvider: IFallbackScriptProvider
) : IRemoteScriptLoader {
    private val scripts = HashMap<String, String>()

    /**
     * Runs inside the constructor, so malformed fallback JSON makes construction itself throw.
     */
    init {
        synchronized(scripts) {
            val jsonObject = JSONObject(fallbackProvider.fallbackScriptContent)
            val iter = jsonObject.keys()
            while (iter.hasNext()) {
                val k = iter.next()
                val v = jsonObject.getString(k)
                scripts[k] = v
            }
        }
    }

    override fun getScriptForSource(id: String): ScriptCommand {
        // getValue throws NoSuchElementException for an id found in neither the fallback nor the
        // fetched scripts.
        return synchronized(scripts) { scripts.getValue(id) }.let { ScriptCommand(it) }
    }

    fun load() {
        // Returns at once, because the fetch and merge run on the executor; any exception there,
        // including a JSON parse failure, is only logged.
        executeOnThread {
            val response = fetcher.fetch(
                FetchRequest(
                    "GET",
                    ScriptsHostFetchers
                )
            )

            // Remote scripts override the fallback ones with the same key
            if (response.successWithContent()) {
                synchronized(scripts) {
                    val jsonObject = JSONObject(response.responseText)
                    val iter = jsonObject.keys()
                    while (iter.hasNext()) {
                        val k = iter.next()
                        val v = jsonObject.getString(k)
                        scripts[k] = v
                    }
                }
            }
        }
    }


    /**
     * If the executor is shut down or terminated, the task is skipped without any log.
     */
    private fun executeOnThread(func: () -> Unit) {
        if (!threadExecutor.isShutdown && !threadExecutor.isTerminated) {
            threadExecutor.execute {
                try {
                    func()
                } catch (e: Exception) {
                    FdLog.e(TAG, "An error occurred while executing on thread", e)
                }
            }
        }
    }

    interface IFallbackScriptProvider {
        val fallbackScriptContent: String
    }

    companion object {
        val TAG = RemoteScriptLoader::class.java.canonicalName?:"RemoteScriptLoader"
        var ScriptsHostFetchers = "https://scripts.example/apps/dynamic-scripts/fetchers.json"
    }

}
