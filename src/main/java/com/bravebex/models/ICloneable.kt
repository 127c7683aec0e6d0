package com.bravebex.models

/**
 * clone() returns an independent copy of the object.
 */
interface ICloneable<T> {
    fun clone(): T
}
