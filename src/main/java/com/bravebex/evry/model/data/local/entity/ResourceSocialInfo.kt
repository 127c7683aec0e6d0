/*
 * Room entity keeping one reaction and a list of tags for each resource id.
 */
package com.bravebex.evry.model.data.local.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

import java.util.ArrayList

@Entity
data class ResourceSocialInfo(
    @PrimaryKey
    val resourceId: String,
    val myReaction: String?,
    val myTags: ArrayList<String>
) {
    /**
     * Room skips this constructor; code calls it to build a record with no reaction and no tags.
     */
    @Ignore
    constructor(resourceId: String): this(resourceId, null, ArrayList())
}
