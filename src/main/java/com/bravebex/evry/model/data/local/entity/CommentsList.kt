/*
 * Bundles the comments under one parent: first-level ids, comments keyed by id, a total and a
 * separate temporary list, each defaulting to empty or zero.
 */
package com.bravebex.evry.model.data.local.entity

import android.util.ArrayMap

import java.util.ArrayList

data class CommentsList(
    val firstLevelIds: ArrayList<String> = ArrayList(),
    val total: Int = 0,
    val commentsById: ArrayMap<String, Comment> = ArrayMap(),
    val parentId: String = "",
    val temporaryComments: ArrayList<Comment> = ArrayList()
)
