/*
 * Base for runnables with a fixed priority; fromRunnable adapts any plain Runnable by delegating
 * run to it at the given priority.
 */
package com.bravebex.infrastructure.concurrent

abstract class PrioritizedTask(override val priority: Int) : Prioritized, Runnable {
    companion object {
        fun fromRunnable(runnable: Runnable, priority: Int): PrioritizedTask {
            return object : PrioritizedTask(priority) {
                override fun run() {
                    runnable.run()
                }
            }
        }
    }
}
