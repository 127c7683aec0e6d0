package com.bravebex.dynamicengine

/**
 * Outcome of a dynamic script run: either SuccessExecutionResult or ErrorExecutionResult.
 */
abstract class ScriptExecutionResult
