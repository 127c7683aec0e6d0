/*
 * Base push notification model whose "type" field is mutable after construction.
 */
package com.bravebex.evry.model.data.remote.data.v4

import com.google.gson.annotations.SerializedName

open class GenericPushNotification(
    @SerializedName("type")
    var type: String
)
