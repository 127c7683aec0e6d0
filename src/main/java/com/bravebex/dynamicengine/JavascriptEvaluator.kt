/*
 * Evaluates a script and calls one function it defines inside a Rhino context entered just for
 * that call, returning the result as text; host objects become globals holding a
 * NativeObjectConstructor until the call ends.
 */
package com.bravebex.dynamicengine

import org.json.JSONObject
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.json.JsonParser

/**
 * Runs scripts with Rhino in interpreted mode (no class generation, as Android needs). Every call
 * gets a fresh scope, so scripts share no state.
 */
class JavascriptEvaluator : IJavascriptEvaluator {

    override fun executeJavascript(source: String, functionName: String, args: Array<Any>): String =
        executeJavascript(source, functionName, args, emptyList())

    override fun executeJavascript(
        source: String,
        functionName: String,
        args: Array<Any>,
        references: List<JavascriptEvaluatorJsObjectReference>
    ): String {
        // Binds a Rhino context to this thread; the Context.exit in finally must pair with it on
        // every path.
        val cx = Context.enter()
        try {
            cx.optimizationLevel = -1
            val scope = cx.initStandardObjects()
            val constructor = NativeObjectConstructor(scope)
            // Published before evaluation, so top-level script code can already use each
            // reference.
            references.forEach {
                ScriptableObject.putProperty(scope, it.name, Context.javaToJS(it.reference, scope))
                it.reference.captureConstructor(constructor)
            }
            cx.evaluateString(scope, source, "script", 1, null)
            // A missing name gives Scriptable.NOT_FOUND, which fails the cast like any
            // non-function value; the exception thrown is not a RhinoException, so the catch
            // passes it on unwrapped.
            val function = scope.get(functionName, scope) as? Function
                ?: throw DynamicExecutorException("Function $functionName is not defined")
            val result = function.call(cx, scope, scope, args)
            // An undefined result becomes the text undefined.
            return Context.toString(result)
        } catch (exc: RhinoException) {
            throw DynamicExecutorException(exc.message, exc)
        } finally {
            references.forEach { it.reference.releaseConstructor() }
            Context.exit()
        }
    }

    /**
     * Converts between script objects and JSON within the scope of the running call.
     */
    class NativeObjectConstructor(private val scope: Scriptable) {

        fun toJson(obj: ScriptableObject): JSONObject {
            // getCurrentContext is null outside executeJavascript, so this works only during a
            // call on that thread.
            val json = NativeJSON.stringify(Context.getCurrentContext(), scope, obj, null, null)
            return JSONObject(Context.toString(json))
        }

        fun fromJson(json: JSONObject): ScriptableObject? =
            JsonParser(Context.getCurrentContext(), scope).parseValue(json.toString()) as? ScriptableObject
    }
}
