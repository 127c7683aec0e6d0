/*
 * Room entity for one open browser tab, grouped by an integer mode and indexed on updatedAt.
 */
package com.bravebex.evry.model.data.local.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

@Entity(indices = [Index("updatedAt")])
data class BrowserTab(
    var mode: Int,
    var url: String,
    var updatedAt: Long = System.currentTimeMillis(),
    var title: String? = "",
    var imageFilePath: String? = ""
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
