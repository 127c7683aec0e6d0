/*
 * A future carrying its wrapped task's priority, so priority queues can order it.
 */
package com.bravebex.infrastructure.concurrent

import java.util.concurrent.FutureTask

class PrioritizedFutureTask<T> (runnable: PrioritizedTask, value: T) :
    FutureTask<T>(runnable, value), Prioritized {
    override val priority = runnable.priority
}
