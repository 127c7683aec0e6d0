/*
 * Logger that discards every info and error message, doing nothing on any call.
 */
package com.bravebex.infrastructure

class EmptyLogger : IAppLogger {
    override fun info(message: String) { }

    override fun error(message: String, exception: Throwable) { }
}
