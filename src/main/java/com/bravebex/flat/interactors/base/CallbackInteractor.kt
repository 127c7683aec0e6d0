/*
 * Holds one subscriber callback and delivers responses to it either at once or after a delay. The
 * Handler is created with the constructing thread's Looper, so delayed delivery runs on that
 * thread. At most one delayed delivery is pending: scheduling another, or invalidate, cancels the
 * earlier one.
 */
package com.bravebex.flat.interactors.base

import android.os.Handler
import com.bravebex.flat.interactors.data.Response
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor

abstract class CallbackInteractor<T>(eventBus: IEventBus) : EventBusInteractor(eventBus) {

    private val handler = Handler()
    private var callback: ((Response<T>) -> Unit)? = null

    private var pendingRunnable: Runnable? = null

    /**
     * Initializes the interactor on first subscription and replaces any earlier callback.
     */
    open fun subscribe(callback: ((Response<T>) -> Unit)? = null) {
        if (!initialized) {
            initialize()
        }
        this.callback = callback
    }

    open fun unsubscribe() {
        callback = null
    }

    open fun invalidate() {
        cancelPendingCallback()
    }

    protected fun invokeCallback(response: Response<T>, delay: Long = 0) {
        if (delay > 0) {
            cancelPendingCallback()
            // The callback is read when the runnable runs, so unsubscribing before then suppresses
            // the delivery.
            pendingRunnable = Runnable { callback?.invoke(response) }
            handler.postDelayed(pendingRunnable, delay)
        } else {
            callback?.invoke(response)
        }
    }

    private fun cancelPendingCallback() {
        pendingRunnable?.let { handler.removeCallbacks(it) }
    }
}
