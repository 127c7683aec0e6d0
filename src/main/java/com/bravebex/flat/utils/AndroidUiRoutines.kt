/*
 * Runs tasks on the Android main thread by posting them to a Handler bound to the main Looper.
 * Cancelling only works when the same Runnable instance that was posted is passed in.
 */
package com.bravebex.flat.utils

import android.os.Handler
import android.os.Looper
import com.bravebex.infrastructure.concurrent.IUiRoutines

class AndroidUiRoutines : IUiRoutines {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(runnable: Runnable) {
        handler.post(runnable)
    }

    override fun executeDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }

    override fun cancelPendingTask(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
