/*
 * Ordered list of steps that DynamicScriptEngine runs one after another.
 */
package com.bravebex.dynamicengine

data class ScriptContent (
    val commands: List<ScriptCommand>
)
