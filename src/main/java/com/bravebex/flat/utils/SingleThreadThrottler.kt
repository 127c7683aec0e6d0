/*
 * Batches elements for one callback. A put after more than delayMs since the last flush flushes at
 * once. Otherwise a single delayed flush is posted, and later puts just join the buffer.
 */
package com.bravebex.flat.utils

import android.os.Handler
import java.util.LinkedList

class SingleThreadThrottler<T>(private val delayMs: Long) : IThrottler<T> {
    private val buffer = LinkedList<T>()

    private var lastFlushTime = System.currentTimeMillis()
    private var delayedTaskRunning = false

    /**
     * The no-argument Handler binds to the creating thread's Looper, so the throttler must be
     * built on a Looper thread, where delayed flushes then run.
     */
    private val handler = Handler()
    private var callback: ((List<T>) -> Unit)? = null

    /**
     * handler should be called only in UI thread
     */
    override fun subscribe(callback: (List<T>) -> Unit) {
        this.callback = callback
    }

    fun unsubscribe() {
        callback = null
    }

    override fun put(element: T) = with(buffer) {
        this.add(element)
        flushOrSchedule()
    }

    override fun putAll(elements: Collection<T>) = with(buffer) {
        this.addAll(elements)
        flushOrSchedule()
    }

    /**
     * Delivers a copy and clears the buffer even when no callback is set, so such elements are
     * lost.
     */
    override fun flush() = with(buffer.toList()) {
        if (this.isNotEmpty()) {
            buffer.clear()
            lastFlushTime = System.currentTimeMillis()

            callback?.invoke(this)
        }
    }

    /**
     * With delayMs 500 and a flush at 0, puts at 100 and 300 both arrive in the flush posted for
     * 600.
     */
    private fun flushOrSchedule() {
        when {
            System.currentTimeMillis() - lastFlushTime > delayMs -> flush()
            !delayedTaskRunning -> {
                delayedTaskRunning = true
                handler.postDelayed({
                    flush()
                    delayedTaskRunning = false
                }, delayMs)
            }
            else -> {
            }
        }
    }
}
