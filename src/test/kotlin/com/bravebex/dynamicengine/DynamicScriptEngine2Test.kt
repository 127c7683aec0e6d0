/*
 * Runs JavaScript through DynamicScriptEngine2 under Robolectric with a single command handler
 * registered. The first test checks that the script's Global.execute call reaches that handler and
 * that the object execute returns becomes the result context. The second checks that a script
 * which fails to parse comes back as an error result instead of a thrown exception.
 */
package com.bravebex.dynamicengine

import android.app.Application
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicScriptEngine2Test {

    /**
     * Accepts only commands named "upper" and answers with an object whose text field is the
     * command's text upper-cased, which the script reads back as r.text.
     */
    private val upperCaseHandler = object : IDynamicScriptCommandHandler {
        override fun canHandle(command: JSONObject) = command.getString("name") == "upper"
        override fun handle(command: JSONObject) = JSONObject().put("text", command.getString("text").uppercase())
    }

    private val engine = DynamicScriptEngine2(listOf(upperCaseHandler), JavascriptEvaluator())

    @Test
    fun scriptReachesCommandHandlerThroughGlobal() {
        val script = ScriptCommand(
            "function execute(p) {\n" +
                "  var r = Global.execute({name: 'upper', text: p.videoId});\n" +
                "  return {videoItems: [{uid: p.videoId, quality: r.text}]};\n" +
                "}"
        )

        // The map's entries become the script's argument p, so p.videoId is "abc1" and the
        // handler's answer is "ABC1".
        val result = engine.executeDynamicScript(script, mapOf("videoId" to "abc1"))

        val item = (result as SuccessExecutionResult).resultContext.getJSONArray("videoItems").getJSONObject(0)
        assertEquals("abc1" to "ABC1", item.getString("uid") to item.getString("quality"))
        assertTrue(result.warnings.isEmpty())
    }

    @Test
    fun brokenScriptGivesEngineError() {
        // The unclosed object literal does not parse, and the engine reports this as an
        // ErrorExecutionResult whose message begins with "Engine error:".
        val result = engine.executeDynamicScript(ScriptCommand("function execute(p) { return {; }"), emptyMap<String, String>())

        assertTrue((result as ErrorExecutionResult).errorMessage!!.startsWith("Engine error:"))
    }
}
