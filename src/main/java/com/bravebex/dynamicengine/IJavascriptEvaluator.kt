package com.bravebex.dynamicengine

interface IJavascriptEvaluator {
    /**
     * Evaluates source, then calls functionName with args and returns its result as a string.
     * Throws DynamicExecutorException when the script fails.
     */
    fun executeJavascript(source: String, functionName: String, args: Array<Any>): String

    /**
     * As above, with each reference published to the script under its name for the call.
     */
    fun executeJavascript(
        source: String,
        functionName: String,
        args: Array<Any>,
        references: List<JavascriptEvaluatorJsObjectReference>
    ): String

    /**
     * A host object given to a script; it receives the constructor that turns JSON into script
     * objects and back while the call lasts.
     */
    interface IContextedJsObjectReference {
        fun captureConstructor(ctr: JavascriptEvaluator.NativeObjectConstructor)
        fun releaseConstructor()
    }
}
