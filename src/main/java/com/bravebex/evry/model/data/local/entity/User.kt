/*
 * Room entity for a user, keyed by id, with a display name and achievement list.
 */
package com.bravebex.evry.model.data.local.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import java.util.ArrayList

@Entity
data class User(
    @PrimaryKey
    val id: String,
    val displayName: String,
    val achievements: ArrayList<String>
)
