/*
 * Room row for one user event, keyed by id; the createdAt index speeds lookups and ordering by
 * time, and wasRead starts false.
 */
package com.bravebex.evry.model.data.local.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventDetailsData

@Entity(indices = [Index("createdAt")])
data class UserEvent(
    @PrimaryKey
    val id: String,
    val type: String,
    val createdAt: Long,
    val creator: User,
    val data: BaseUserEventDetailsData,
    val wasRead: Boolean = false
)
