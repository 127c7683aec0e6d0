/*
 * Maps a parsed HTML tree to JSON, driven by a JSON config. Plain keys become output fields. A
 * string value is a CSS selector, and an object may carry $path, $type, $transformation and $value
 * directives. transformNode picks the collection, path or nested-object branch and recurses
 * through transformObject. extractValue reads either an element's own text or a value produced by
 * a keyed extractor.
 */
package com.bravebex.evry.components.dynamicflow

import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.nodes.Element

class HtmlTransformer(valueExtractors: List<IValueExtractor> = listOf(AttributeValueExtractor())) {

    interface IValueExtractor {
        fun getKey(): String
        fun extract(elem: Element, config: String): String?
    }

    class AttributeValueExtractor : IValueExtractor {
        override fun getKey() = "attr"
        override fun extract(elem: Element, config: String): String? {
            // If the config lacks the "attr:" prefix, the whole string is used as the attribute
            // name.
            val attrName = config.substringAfter("attr:")
            return if (elem.hasAttr(attrName)) {
                elem.attr(attrName)
            } else null
        }
    }


    companion object {
        val PATH = "\$path"
        val TYPE = "\$type"
        val TRANSFORMATION = "\$transformation"
        val VALUE = "\$value"
    }

    /**
     * Extractors are looked up by the text before ":" in $value; with duplicate keys the later one
     * wins.
     */
    private val extractors = valueExtractors.map { Pair(it.getKey(), it) }.toMap()

    class InconsistentConfigurationException(message: String) : Exception(message)

    fun transform(dom: Element, config: JSONObject): JSONObject {
        return transformObject(dom, config)
    }

    private fun transformNode(element: Element, obj: JSONObject): Any? {
        // The collection test comes first, so a collection's $path is not read as a single-value
        // path.
        return when {
            isCollection(obj) -> transformCollection(element, obj)
            hasPath(obj) -> transformByPath(element, obj)
            else -> transformObject(element, obj)
        }
    }

    private fun transformObject(element: Element, transformation: JSONObject): JSONObject {
        val res = JSONObject()
        transformation.keys().forEach {
            // Keys starting with "$" are directives, not output fields.
            if (!it.startsWith("$")) {
                val t = transformation[it]
                when (t) {
                    is String -> res.put(it, extractValue(element.select(t).first(), null))
                    is JSONObject -> res.put(it, transformNode(element, t))
                    else -> throw InconsistentConfigurationException("Only string and json objects are supported")
                }
            }
        }

        return res
    }

    private fun transformByPath(element: Element, obj: JSONObject): String? {
        return extractValue(element.select(obj.getString(PATH)).first(), obj)
    }

    private fun transformCollection(element: Element, obj: JSONObject): JSONArray {
        if (!hasPath(obj))
            throw InconsistentConfigurationException("Collection have to provide !path")
        val elements = element.select(obj.getString(PATH))
        val res = JSONArray()

        if (obj.has(TRANSFORMATION)) {
            val transformation = obj.getJSONObject(TRANSFORMATION)
            // Each matched element becomes the root for the nested transformation.
            elements.forEach { res.put(transformNode(it, transformation)) }
        } else {
            elements.forEach { res.put(extractValue(it, null)) }
        }

        return res
    }

    private fun extractValue(element: Element?, obj: JSONObject?): String? {
        return if (element != null) {
            if (obj != null && obj.has(VALUE)) {
                val value = obj.getString(VALUE)
                val key = value.substringBefore(":")
                // An unknown extractor key gives null rather than an error.
                extractors[key]?.extract(element, value)
            } else {
                element.ownText()
            }
        } else null
    }

    private fun isCollection(obj: JSONObject): Boolean {
        // Only the exact, case-sensitive "collection" counts.
        return obj.has(TYPE) && obj.getString(TYPE).equals("collection")
    }

    private fun hasPath(obj: JSONObject): Boolean {
        return obj.has(PATH)
    }
}
