/*
 * Builds thread pools whose size is capped at a fixed count and whose idle threads exit after 60
 * seconds, so a pool can shrink to zero threads when unused. Each no-argument overload uses
 * DEFAULT_THREAD_POOL_MAX_SIZE. The returned executors are not started or shut down here; the
 * caller owns their lifecycle.
 */
package `in`.bravebex.launcher.utils

import com.bravebex.infrastructure.concurrent.PriorityThreadPoolExecutor

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * One more than the CPU count, e.g. 4 processors give a cap of 5 threads.
 */
val DEFAULT_THREAD_POOL_MAX_SIZE = Runtime.getRuntime().availableProcessors() + 1

fun newLimitedCachedThreadPool(maxThreadsCount: Int): ThreadPoolExecutor {
    // Core and max sizes are equal and the queue is unbounded, so extra tasks wait in the queue
    // instead of adding threads beyond the cap.
    val executor = ThreadPoolExecutor(maxThreadsCount, maxThreadsCount,
            60L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())
    // Lets even core threads time out after 60 idle seconds.
    executor.allowCoreThreadTimeOut(true)
    return executor
}

fun newLimitedCachedThreadPool(): ThreadPoolExecutor {
    return newLimitedCachedThreadPool(DEFAULT_THREAD_POOL_MAX_SIZE)
}

fun newPriorityLimitedCachedThreadPool(maxThreadsCount: Int): PriorityThreadPoolExecutor {
    val executor = PriorityThreadPoolExecutor(maxThreadsCount, maxThreadsCount,
            60L, TimeUnit.SECONDS)
    executor.allowCoreThreadTimeOut(true)
    return executor
}

fun newPriorityLimitedCachedThreadPool(): PriorityThreadPoolExecutor {
    return newPriorityLimitedCachedThreadPool(DEFAULT_THREAD_POOL_MAX_SIZE)
}
