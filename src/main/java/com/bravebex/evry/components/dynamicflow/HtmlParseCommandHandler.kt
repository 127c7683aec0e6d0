/*
 * Runs "html-parse" script commands by parsing the command's HTML content and mapping it to JSON
 * with the command's config.
 */
package com.bravebex.evry.components.dynamicflow

import com.bravebex.dynamicengine.IDynamicScriptCommandHandler
import org.json.JSONObject
import org.jsoup.Jsoup

class HtmlParseCommandHandler : IDynamicScriptCommandHandler {
    private val transformer = HtmlTransformer()
    override fun handle(command: JSONObject): JSONObject {
        val config = command.getJSONObject("config")
        val doc = Jsoup.parse(command.getString("content"))
        return transformer.transform(doc, config)
    }

    /**
     * The name is compared ignoring case; a command without "name" makes getString throw.
     */
    override fun canHandle(command: JSONObject): Boolean = command.getString("name").equals("html-parse", true)
}
