/*
 * Downloads a JSON array of algorithms from the API's dynamicscripts resource on a background
 * thread and stores each one as a ScriptContent keyed by its id. Each element has an id and a
 * commands array, and each command has a required script and an optional name. Until a load
 * succeeds, getScriptForSource finds nothing and isLoaded reports false. The merge and the reads
 * share the map lock, and the volatile flag lets other threads see that the load finished without
 * taking that lock.
 */
package com.bravebex.remote

import com.bravebex.dynamicengine.ScriptCommand
import com.bravebex.dynamicengine.ScriptContent
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.cast
import com.bravebex.infrastructure.toList
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.services.network.ApiRequestBuilder
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ExecutorService

class RemoteVideoAccessorsAlgorithmLoader(
    private val threadExecutor: ExecutorService,
    private val networkConfiguration: INetworkConfiguration,
    private val fetcher: IFetcher
) : IRemoteVideoAccessorsAlgorithmLoader
{
    private val scripts = HashMap<String, ScriptContent>()
    // Set only after a successful response has been fully merged; a failed response never sets it,
    // and nothing resets it.
    @Volatile private var loaded = false



    // Returns null for an unknown id instead of throwing, so callers must handle a missing
    // algorithm.
    override fun getScriptForSource(algId: String): ScriptContent? {
        return synchronized(scripts) {
            if (scripts.containsKey(algId)) {
                scripts[algId]
            }
            else {
                null
            }
        }
    }

    override fun isLoaded(): Boolean {
        return loaded
    }

    fun load() {
        executeOnThread {
            val response = ApiRequestBuilder.create(
                networkConfiguration,
                fetcher
            )
                .forResource(resourceName)
                .verb("GET")
                .contentJson()
                .execute()

            if (response.successWithContent())
            {
                // Parsed before the lock is taken, so a malformed body throws before any entry
                // changes; a bad element inside the loop leaves the earlier elements stored and
                // loaded false.
                val jsonArray = JSONArray(response.responseText)

                synchronized(scripts) {
                    for (item in jsonArray.toList().cast<JSONObject>()) {
                        val id = item.getString("id")
                        val commands =
                            item
                                .getJSONArray("commands")
                                .toList()
                                .cast<JSONObject>()

                        // A repeated id replaces the earlier entry, so the last occurrence in the
                        // array wins.
                        scripts[id] = ScriptContent(
                            commands.map {
                                var name = if (it.has("name")) it.getString("name") else null
                                val script = it.getString("script")

                                if (name != null)
                                    ScriptCommand(script, name)
                                else
                                    ScriptCommand(script)
                            }
                        )

                    }

                    loaded = true
                }
            }
            else {
                // loaded stays false here, and this task does not retry, so only another load()
                // call can fill the map.
                FdLog.e(TAG, "Server returns code :" + response.responseStatus)
            }
        }
    }

    private fun executeOnThread(func: () -> Unit) {
        if (!this.threadExecutor.isShutdown && !this.threadExecutor.isTerminated) {
            this.threadExecutor.execute {
                try {
                    func()
                }
                catch (e: Exception) {
                    FdLog.e(TAG, "An error occurred while executing on thread", e)
                }
            }
        }
    }

    companion object {
        internal val TAG = RemoteVideoAccessorsAlgorithmLoader::class.java.canonicalName
        private val resourceName = "dynamicscripts"
    }
}
