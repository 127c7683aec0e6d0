package com.bravebex.dynamicengine

/**
 * script is the source that failed; errorMessage may be null when the cause gave none.
 */
class ErrorExecutionResult(
    val script: String,
    val errorMessage: String?
) : ScriptExecutionResult()
