/*
 * Pairs a response with its request and a status, with codes below.
 */
package com.bravebex.infrastructure.events

interface IResponseEvent<T : IRequestEvent> {
    val request: T
    val status: Int

    companion object {
        val SUCCESS = 10
        val PERMANENT_ERROR = 20
        val TEMPORARY_ERROR = 30
    }
}
