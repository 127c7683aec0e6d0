package com.bravebex.dynamicengine

/**
 * Publishes reference to scripts as the global variable name.
 */
class JavascriptEvaluatorJsObjectReference(
    val name: String,
    val reference: IJavascriptEvaluator.IContextedJsObjectReference
)
