/*
 * Runs one JavaScript function once, letting it call host command handlers synchronously through a
 * global object named Global. The parameters are passed as a JSON string, parsed inside wrapper
 * and handed to the named function, whose return is stringified and parsed back into the success
 * result. CommandsProxy backs Global: captureConstructor stores a converter between JS objects and
 * JSON and releaseConstructor clears it, and execute converts a JS object to JSON, dispatches it
 * to the first handler that accepts it and converts the reply back.
 */
package com.bravebex.dynamicengine

import org.json.JSONException
import org.json.JSONObject
import org.mozilla.javascript.ScriptableObject

class DynamicScriptEngine2(commandHandlers: List<IDynamicScriptCommandHandler>, jsEval: IJavascriptEvaluator) {
    private val handlers = commandHandlers
    private val evaluator = jsEval

    companion object

    class CommandsProxy(commandHandlers: List<IDynamicScriptCommandHandler>): IJavascriptEvaluator.IContextedJsObjectReference {
        private val handlers = commandHandlers
        /**
         * While ctor is null, toJsonObject and toScriptable return null, so execute records a
         * conversion warning and gives the script null.
         */
        var ctor: JavascriptEvaluator.NativeObjectConstructor? = null
        val warnings = ArrayList<String>()

        override fun captureConstructor(ctr: JavascriptEvaluator.NativeObjectConstructor) {
            ctor = ctr
        }

        override fun releaseConstructor() {
            ctor = null
        }

        fun execute(obj: ScriptableObject?): ScriptableObject? {
            if (obj == null) {
                warnings.add("Global.execute called with null as argument")
                return null
            }

            val json = toJsonObject(obj)
            if (json == null) {
                warnings.add("JS object $obj cannot be transformed to JSON object")
                return null
            }

            val handler = handlers.firstOrNull { it.canHandle(json) }
            if (handler == null) {
                warnings.add("No command found to handle $obj")
                return null
            }
            // Exceptions thrown by the handler are not caught here.
            val result = handler.handle(json)
            return toScriptable(result)
        }

        fun toJsonObject(obj: ScriptableObject): JSONObject? {
            return try {
                ctor?.toJson(obj)
            } catch (exc: JSONException) {
                warnings.add("Error on constructing json: ${exc.message}")
                null
            }
        }

        fun toScriptable(json: JSONObject): ScriptableObject? {
            return ctor?.fromJson(json)
        }
    }

    fun executeDynamicScript(script: ScriptCommand, parameters: Map<String, *>): ScriptExecutionResult {
        return try {
            val args = arrayOf<Any>(JSONObject(parameters).toString())
            // p1||'{}' makes an empty or missing argument parse as an empty object.
            val source = ("function wrapper(p1) { \n" +
                    " var param1 = JSON.parse(p1||'{}'); \n" +
                    "#fun# \n" +
                    "var newCtx = #functionName#(param1); \n" +
                    "return JSON.stringify(newCtx);}")
                .replace("#fun#", script.content)
                .replace("#functionName#", script.functionName)

            // A fresh proxy per run keeps one run's warnings and captured constructor out of the
            // next.
            val proxy = CommandsProxy(handlers)
            val globalRef = JavascriptEvaluatorJsObjectReference("Global", proxy)
            val jsonResult = evaluator.executeJavascript(source, "wrapper", args, listOf(globalRef))
            val result = JSONObject(jsonResult)

            SuccessExecutionResult(result, proxy.warnings)
        } catch (exc: DynamicExecutorException) {
            ErrorExecutionResult(script.content, "Engine error: ${exc.message}")
        } catch (exc: Exception) {
            ErrorExecutionResult(script.content, exc.message)
        }
    }
}
