/*
 * Gson model holding the current user's vote as a raw string.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class SocialData(
        @SerializedName("myVote") val myVote : String)
