/*
 * Pairs a stored value with the identity it is kept under.
 */
package com.bravebex.infrastructure.storage

data class StorageRecord<T>(val identity: StorageRecordIdentity, val value: T)
