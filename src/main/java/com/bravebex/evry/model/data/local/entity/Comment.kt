package com.bravebex.evry.model.data.local.entity

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * User fields are stored as columns prefixed "user_", so they do not clash with this entity's own
 * id and other columns.
 */
@Entity
data class Comment(
    /**
     * Id of this comment.
     */
    @PrimaryKey val id: String,

    /**
     * Text of this comment.
     */
    val text: String,

    val parentId: String,

    val reactionType: String?,

    @Embedded(prefix = "user_")
    val user: User,

    /**
     * Date of creation in millis.
     */
    val createdTs: Long,

    /**
     * Count of child replies.
     */
    val replyCount: Int,
    val replyIds: ArrayList<String>,
    val status: Int,
    val score: Int,
    val myVote: String?,
    val localId: String? = null
)
