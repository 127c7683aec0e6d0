/*
 * Room entity storing reaction, view and comment counters for one resource, plus a map from
 * reaction key to its count.
 */
package com.bravebex.evry.model.data.local.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.util.ArrayMap

@Entity
data class ResourceStats(
    @PrimaryKey
    val resourceId: String,
    val reactionCount: Int,
    val viewCount: Int,
    val commentCount: Int,
    val reactions: ArrayMap<String, Int>
) {
    /**
     * Room skips this constructor; it starts a resource at zero counts with an empty reaction map.
     */
    @Ignore
    constructor(resourceId: String): this(resourceId, 0, 0, 0, ArrayMap())
}
