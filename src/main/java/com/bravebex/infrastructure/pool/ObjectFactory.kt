package com.bravebex.infrastructure.pool

/**
 * Makes the objects an ObjectPool holds.
 */
interface ObjectFactory<T> {
    fun create(): T
}
