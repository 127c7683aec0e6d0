/*
 * Keeps a fixed set of pooled objects in a blocking queue. The constructor fills it with
 * objectsCount objects from the factory, take removes one and activates it, release deactivates it
 * and puts it back, and destroy empties the queue and destroys what it held. A timeout of zero or
 * less means take waits without limit and release offers without waiting.
 */
package com.bravebex.infrastructure.pool

import com.bravebex.infrastructure.FdLog
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

open class QueueBasedObjectPool<T : PooledObject>(
        objectFactory: ObjectFactory<out T>,
        private val objectsCount: Int = 1,
        private val objectsQueue: BlockingQueue<T> = LinkedBlockingQueue()
) : ObjectPool<T> {
    private val factory = objectFactory as ObjectFactory<T>

    init {
        for (i in 0 until objectsCount) {
            objectsQueue.add(factory.create())
        }
    }

    @Throws(InterruptedException::class)
    override fun take(timeout: Long, timeUnit: TimeUnit): T? {
        val obj = if (timeout > 0) {
            objectsQueue.poll(timeout, timeUnit)
        } else {
            objectsQueue.take()
        }
        obj?.activate()
        return obj
    }

    override fun release(obj: T, timeout: Long, timeUnit: TimeUnit): Boolean {
        // A duplicate release is refused and logged, so one object cannot sit in the queue twice.
        return if (!objectsQueue.contains(obj)) {
            obj.deactivate()
            if (timeout > 0) {
                objectsQueue.offer(obj, timeout, timeUnit)
            } else {
                objectsQueue.offer(obj)
            }
        } else {
            FdLog.e(TAG, "release(): object $obj already exists in the pool")
            false
        }
    }

    override fun destroy() {
        val list = ArrayList<T>()
        objectsQueue.drainTo(list)
        list.forEach { obj ->
            obj.destroy()
        }
    }

    companion object {
        private const val TAG = "QueueBasedObjectPool"
    }
}
