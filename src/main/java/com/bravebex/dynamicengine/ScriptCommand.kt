/*
 * One script step: its JavaScript source and the function name called, defaulting to execute.
 */
package com.bravebex.dynamicengine

data class ScriptCommand(
    val content: String,
    val functionName: String = "execute"
)
