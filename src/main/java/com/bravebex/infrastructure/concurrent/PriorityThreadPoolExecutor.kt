/*
 * A thread pool whose work queue is a priority heap ordered highest priority first, so waiting
 * tasks leave by priority rather than arrival order. Each entry path shown here wraps plain
 * runnables with defaultPriority before queuing.
 */
package com.bravebex.infrastructure.concurrent

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RunnableFuture
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

open class PriorityThreadPoolExecutor(
    corePoolSize: Int,
    maximumPoolSize: Int,
    keepAliveTime: Long,
    unit: TimeUnit,
    private val defaultPriority: Int = 0
) :
    ThreadPoolExecutor(
        corePoolSize, maximumPoolSize, keepAliveTime, unit,
        PriorityBlockingQueue<Runnable>(
            INITIAL_CAPACITY,
            Prioritized.reversedComparator
        )
    ) {
    override fun <T> newTaskFor(runnable: Runnable?, value: T): RunnableFuture<T> {
        return if (runnable != null) {
            // Callable submissions do not pass through this override; their plain FutureTask gets
            // defaultPriority when execute wraps it.
            val prioritizedTask =
                runnable as? PrioritizedTask ?: PrioritizedTask.fromRunnable(runnable, defaultPriority)
            PrioritizedFutureTask<T>(prioritizedTask, value)
        } else {
            super.newTaskFor(runnable, value)
        }
    }

    override fun execute(command: Runnable?) {
        super.execute(
            if (command != null) {
                // Futures from newTaskFor are already Prioritized and pass through as they are;
                // null reaches the superclass unchanged.
                if (command is Prioritized) command
                else PrioritizedTask.fromRunnable(command, defaultPriority)
            } else {
                null
            }
        )
    }

    companion object {
        private const val INITIAL_CAPACITY = 11
    }
}
