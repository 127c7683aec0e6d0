/*
 * Lifecycle contract: initialize starts an interactor, and dispose tears it down.
 */
package com.bravebex.interactors.base

interface Interactor {
    fun initialize()
    fun dispose()
}
