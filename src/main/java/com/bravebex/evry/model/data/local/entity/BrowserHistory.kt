/*
 * Room entity for one visited page, indexed on updatedAt for ordering.
 */
package com.bravebex.evry.model.data.local.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

@Entity(indices = [Index("updatedAt")])
data class BrowserHistory(
    var url: String,
    var updatedAt: Long = 0,
    var title: String? = "",
    var icon: String = ""
) {
    /**
     * Left at 0, Room assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
