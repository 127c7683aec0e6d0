package com.bravebex.infrastructure.concurrent

/**
 * Runs work on the UI thread.
 */
interface IUiRoutines {
    fun execute(runnable: Runnable)

    fun executeDelayed(runnable: Runnable, delayMs: Long)

    fun cancelPendingTask(runnable: Runnable)
}
