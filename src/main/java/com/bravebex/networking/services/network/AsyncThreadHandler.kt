/*
 * Runs tasks on an injected ExecutorService while keeping their exceptions away from the pool
 * threads: each task is wrapped so that any Exception it throws is logged and posted as a
 * CrashlyticsEvent on the default EventBus.
 */
package com.bravebex.networking.services.network

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.CrashlyticsEvent

import de.greenrobot.event.EventBus

import java.util.concurrent.ExecutorService

abstract class AsyncThreadHandler(
        protected var threadExecutor: ExecutorService
) {
    protected open var token: String? = null

    fun executeOnThread(runnable: Runnable) {
        // Once the executor is shut down or terminated, the task is dropped without running and
        // nothing is reported.
        if (!threadExecutor.isShutdown
                && !threadExecutor.isTerminated) {
            threadExecutor.execute(Runnable {
                try {
                    runnable.run()
                } catch (e: Exception) {
                    FdLog.e("AsyncThreadHandler", "Unexpected uncatched exception in executeOnThread", e)
                    EventBus.getDefault().post(CrashlyticsEvent(UncatchedAsyncThreadHandlerException("Unexpected uncatched exception in executeOnThread", e)))
                }
            })
        }
    }

    class UncatchedAsyncThreadHandlerException(message: String, cause: Exception) : RuntimeException(message, cause)
}
