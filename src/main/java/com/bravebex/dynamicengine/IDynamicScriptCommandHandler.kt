package com.bravebex.dynamicengine

import org.json.JSONObject

/**
 * Runs one command object a script asks for ({"name": ...}) and gives its result as JSON.
 */
interface IDynamicScriptCommandHandler {
    fun canHandle(command: JSONObject): Boolean
    fun handle(command: JSONObject): JSONObject
}
