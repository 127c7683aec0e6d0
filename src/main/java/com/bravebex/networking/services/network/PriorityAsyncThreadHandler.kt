/*
 * Lets subclasses submit work tagged with an integer priority to a PriorityThreadPoolExecutor.
 */
package com.bravebex.networking.services.network

import com.bravebex.infrastructure.concurrent.PrioritizedTask
import com.bravebex.infrastructure.concurrent.PriorityThreadPoolExecutor

open class PriorityAsyncThreadHandler(priorityThreadExecutor: PriorityThreadPoolExecutor
) : AsyncThreadHandler(priorityThreadExecutor) {

    protected open fun executeWithPriority(priority: Int, runnable: Runnable) {
        // Routing through executeOnThread keeps its shutdown check and exception reporting.
        executeOnThread(PrioritizedTask.fromRunnable(runnable, priority))
    }
}
