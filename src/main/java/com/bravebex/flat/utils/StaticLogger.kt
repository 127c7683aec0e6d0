/*
 * Routes app log calls to Crashlytics: info adds a log line, and error logs the message under the
 * tag "Exception" before recording the throwable itself.
 */
package com.bravebex.flat.utils

import com.crashlytics.android.Crashlytics
import com.bravebex.infrastructure.IAppLogger

class StaticLogger : IAppLogger {
    data class ErrorIsLoggedEvent(val value: String)

    override fun info(message: String) {
        Crashlytics.log(message)
    }

    override fun error(message: String, exception: Throwable) {
        Crashlytics.log(10000, "Exception", message)
        Crashlytics.logException(exception)
    }
}
