@file:JvmName("IUiCacheKt")

package com.bravebex.storage

import com.bravebex.infrastructure.storage.StorageRecordIdentity

/**
 * Wraps the value so readTimedValue can judge its age.
 */
fun <T : Any> IUiCache.writeTimedValue(identity: StorageRecordIdentity, value: T) {
    return setByIdentity(identity, TimedContainer(value))
}

// Values older than the given number of seconds are reported as null
fun <T> IUiCache.readTimedValue(identity: StorageRecordIdentity, seconds: Int, callback: (T?) -> Unit) {
    getByIdentity<TimedContainer<T>> (identity) {
        // A missing record and an expired one both reach the callback as null.
        val value = if (it != null && it.laterThanSeconds(seconds)) {
            null
        } else {
            it?.value
        }
        callback(value)
    }
}
