package com.bravebex.dynamicengine

import org.json.JSONObject

/**
 * The context object the script returned, with the warnings gathered while running it.
 */
class SuccessExecutionResult(
    val resultContext: JSONObject,
    val warnings: List<String>
) : ScriptExecutionResult()
