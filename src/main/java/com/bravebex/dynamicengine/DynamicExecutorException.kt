package com.bravebex.dynamicengine

/**
 * Raised by the script engine itself (evaluation or a missing entry function), as opposed to
 * failures of the commands a script asks for.
 */
class DynamicExecutorException(message: String?, cause: Throwable? = null) : Exception(message, cause)
