/*
 * Room entity holding extra details for a resource, keyed by the resource id; apart from that key,
 * every field may be null.
 */
package com.bravebex.evry.model.data.local.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import java.util.ArrayList

@Entity
data class ResourceDetails(
    @PrimaryKey
    val resourceId: String,
    val url: String?,
    val author: String?,
    val description: String?,
    val publicationDateTs: Long?,
    val videoMetatags: ArrayList<String>?,
    val durationMs: Long?
)
