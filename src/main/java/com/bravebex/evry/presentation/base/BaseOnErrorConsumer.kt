/*
 * Being a (Throwable) -> Unit, an instance can serve as an Rx onError callback that forwards to
 * onError.
 */
package com.bravebex.evry.presentation.base

abstract class BaseOnErrorConsumer: Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        onError(error)
    }

    abstract fun onError(error: Throwable)
    abstract fun onNoConnectionError()
}
