package com.bravebex.infrastructure.pool

/**
 * An object an ObjectPool hands out: activated on take, deactivated on release, destroyed with
 * the pool.
 */
interface PooledObject {
    fun activate()

    fun deactivate()

    fun destroy()
}
