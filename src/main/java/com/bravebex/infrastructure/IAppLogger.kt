/*
 * Logging sink for plain messages and for errors with their cause.
 */
package com.bravebex.infrastructure

interface IAppLogger {
    fun info(message: String)

    fun error(message: String, exception: Throwable)
}
