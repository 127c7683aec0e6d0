/*
 * Generic call result: a success flag and an optional message.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

data class ResponseData(@SerializedName("success") val success: Boolean,
                        @SerializedName("message") val message: String?)
