/*
 * Hands out its object once: dump returns a clone and clears the stored object, so later dumps and
 * getObjectType return null.
 */
package com.bravebex.models

open class AutoDumpObject<T : ICloneable<out T>>(obj: T?) {
  private var storedObject : T? = obj

  fun dump(): T? {
    val dumpedObject = storedObject?.clone()
    storedObject = null
    return dumpedObject
  }

  fun getObjectType(): Class<*>? = storedObject?.javaClass
}
