/*
 * Room entity storing one resource's summary row, keyed by id, with title, preview URL, type,
 * not-safe flag and creation timestamp.
 */
package com.bravebex.evry.model.data.local.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity
data class Resource(
    @PrimaryKey
    val id: String,
    val title: String,
    val previewUrl: String,
    val type: String,
    val isNotSafe: Boolean,
    val createdTs: Long
)
