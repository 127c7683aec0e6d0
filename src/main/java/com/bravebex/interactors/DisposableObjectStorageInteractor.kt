/*
 * Keeps at most one AutoDumpObject per object type in memory and hands it back to callers through
 * a callback that runs synchronously.
 */
package com.bravebex.interactors

import com.bravebex.models.AutoDumpObject
import com.bravebex.models.ICloneable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DisposableObjectStorageInteractor
@Inject constructor() {
    private val objectsByType = LinkedHashMap<Class<*>?, AutoDumpObject<*>>()

    fun addObject(obj: AutoDumpObject<*>) {
        // A later object reporting the same type replaces the earlier one.
        objectsByType[obj.getObjectType()] = obj
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> requestObject(clazz: Class<T>, callback: (AutoDumpObject<out T>?) -> Unit) where T : ICloneable<out T> {
        // The callback receives null when no object is stored for the requested class.
        callback.invoke(objectsByType[clazz] as? AutoDumpObject<out T>)
    }
}
