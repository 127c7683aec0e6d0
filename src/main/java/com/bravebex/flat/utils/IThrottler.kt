package com.bravebex.flat.utils

/**
 * Collecting elements in list for a while and call callback periodically for cached elements list
 */
interface IThrottler<T> {
    /**
     * Add element to queue
     */
    fun put(element: T)

    /**
     * Add collection of elements to queue
     */
    fun putAll(elements: Collection<T>)

    /**
     * Subscribe on events
     */
    fun subscribe(callback: (List<T>) -> (Unit))

    /**
     * Flush data
     */
    fun flush()
}
