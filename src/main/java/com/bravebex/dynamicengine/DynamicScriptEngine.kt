/*
 * Runs a script as a chain of JavaScript steps that pass a JSON context along and can ask host
 * command handlers to do work between steps. Each step's source is spliced into scriptTemplate and
 * called through wrapper with the current context and previous results as JSON strings, and its
 * return becomes the next context. Entries in a returned commands array go to the first matching
 * handler, and their outputs are the next step's results.
 */
package com.bravebex.dynamicengine

import com.bravebex.infrastructure.cast
import com.bravebex.infrastructure.toList

import org.json.JSONArray
import org.json.JSONObject

class DynamicScriptEngine(
    commandHandlers: List<IDynamicScriptCommandHandler>,
    jsEval: IJavascriptEvaluator
) {
    private val handlers = commandHandlers
    private val evaluator = jsEval

    /**
     * The placeholders are replaced as plain text, so the step source is pasted into wrapper's
     * body and its function receives the parsed ctx and results.
     */
    val scriptTemplate =
        "function wrapper(p1,p2) { \n" +
                " var ctx = JSON.parse(p1); \n" +
                "var results = JSON.parse(p2||'[]'); \n" +
                "#fun# \n" +
                "var newCtx = #functionName#(ctx, results); \n" +
                "return JSON.stringify(newCtx);}"

    fun executeDynamicScript(script: ScriptContent, parameters: Map<String, String>): ScriptExecutionResult {
        var ctx = JSONObject(parameters)
        val warnings = ArrayList<String>(0)
        var results = JSONArray()

        script.commands.forEach { command ->
            try {
                val source = scriptTemplate
                    .replace("#fun#", command.content)
                    .replace("#functionName#", command.functionName)

                val args = arrayOf<Any>(ctx.toString(), results.toString())
                val ctxJson = evaluator.executeJavascript(source, "wrapper", args)
                ctx = JSONObject(ctxJson)
                if (ctx.has("commands")) {
                    // Results are reset only when commands is present; a step that returns no
                    // commands passes the previous step's results on to the next step unchanged.
                    results = JSONArray()
                    val commands = ctx.getJSONArray("commands")
                    commands.toList().cast<JSONObject>().forEach { commandJson ->
                        val handler = handlers.firstOrNull { it.canHandle(commandJson) }
                        if (handler != null) {
                            results.put(handler.handle(commandJson))
                        } else {
                            warnings.add("No handler for command: $commandJson")
                        }
                    }
                }
            } catch (exc: DynamicExecutorException) {
                // The first failing step ends the run, later steps are skipped, and the error
                // carries the failing step's source.
                return ErrorExecutionResult(command.content, "Engine error: " + exc.message)
            } catch (exc: Exception) {
                return ErrorExecutionResult(command.content, exc.message)
            }
        }

        return SuccessExecutionResult(ctx, warnings)
    }
}
