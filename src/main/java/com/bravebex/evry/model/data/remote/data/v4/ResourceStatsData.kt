/*
 * Holds a resource's counts plus an optional map from reaction key to its count.
 */
package com.bravebex.evry.model.data.remote.data.v4

import android.util.ArrayMap

import com.google.gson.annotations.SerializedName

/**
 * reactions uses Android's ArrayMap, so parsing this class needs the Android framework.
 */
data class ResourceStatsData(@SerializedName("reactions") val reactions: ArrayMap<String, Int>?,
                             @SerializedName("reactionCount") val reactionCount: Int,
                             @SerializedName("viewCount") val viewCount: Int,
                             @SerializedName("commentCount") val commentCount: Int
)
