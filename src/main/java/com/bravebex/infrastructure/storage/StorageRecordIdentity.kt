package com.bravebex.infrastructure.storage

/**
 * Where a record lives: its collection (category) and its id in it.
 */
data class StorageRecordIdentity(val category: String, val id: String)
