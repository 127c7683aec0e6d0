package com.bravebex.infrastructure.pool

import java.util.concurrent.TimeUnit

interface ObjectPool<T : PooledObject> {
    /**
     * Take object from pool
     * @throws java.lang.InterruptedException
     * @return element instance or null when obtaining the element was cancelled
     */
    @Throws(InterruptedException::class)
    fun take(timeout: Long = UNSPECIFIED_TIME,
                 timeUnit: TimeUnit = TimeUnit.MILLISECONDS) : T?

    /**
     * Release object and return it to the pool
     * @throws java.lang.InterruptedException
     * @return true when element was returned to the pool otherwise returns false
     * (e.g. was cancelled or element was in pool already)
     */
    fun release(obj: T,
                    timeout: Long = UNSPECIFIED_TIME,
                    timeUnit: TimeUnit = TimeUnit.MILLISECONDS) : Boolean

    /**
     * Destroy pool with objects.
     */
    fun destroy()

    /**
     * UNSPECIFIED_TIME is the default timeout for take and release.
     */
    companion object {
        // Any non-positive timeout, including this one, makes QueueBasedObjectPool block without
        // limit on take and offer without waiting on release.
        const val UNSPECIFIED_TIME: Long = -1
    }
}
