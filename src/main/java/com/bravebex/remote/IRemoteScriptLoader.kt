package com.bravebex.remote

import com.bravebex.dynamicengine.ScriptCommand

/**
 * Gives the script that fetches a source's streams, keyed like "Youku:streams".
 */
interface IRemoteScriptLoader {
    fun getScriptForSource(id: String): ScriptCommand
}
