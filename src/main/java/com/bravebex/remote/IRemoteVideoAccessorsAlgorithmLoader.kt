package com.bravebex.remote

import com.bravebex.dynamicengine.ScriptContent

/**
 * Gives the multi-step access algorithm loaded for a source id, or null while none is known.
 */
interface IRemoteVideoAccessorsAlgorithmLoader {
    fun getScriptForSource(algId: String): ScriptContent?
    fun isLoaded(): Boolean
}
