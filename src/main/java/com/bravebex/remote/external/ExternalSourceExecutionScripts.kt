package com.bravebex.remote.external

import com.bravebex.dynamicengine.ScriptCommand

/**
 * The script an external source runs to resolve its video streams.
 */
data class ExternalSourceExecutionScripts(
    val streams: ScriptCommand
)
