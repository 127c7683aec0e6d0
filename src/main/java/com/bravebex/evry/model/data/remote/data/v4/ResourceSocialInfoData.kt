/*
 * Groups a resource's social fields: last comments as CommentData, viewers as UserData, plus a
 * reaction string and a tag list, every one nullable.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ResourceSocialInfoData(@SerializedName("lastComments") val lastComments: ArrayList<CommentData>?,
                                  @SerializedName("myReaction") val myReaction: String?,
                                  @SerializedName("viewedBy") val viewedBy: ArrayList<UserData>?,
                                  @SerializedName("myTags") val myTags: ArrayList<String>?)
