/*
 * Builds avatar URLs for a user under the network configuration's root URL, in either a requested
 * size or the normal size.
 */
package com.bravebex.flat.utils

import com.bravebex.infrastructure.network.INetworkConfiguration

object AvatarTools {
    private val SIZE_NAMES = arrayOf("small", "normal", "large")

    val SIZE_SMALL = 0
    val SIZE_NORMAL = 1
    val SIZE_LARGE = 2

    fun getAvatarByUserId(nc: INetworkConfiguration?, uid: String, size: Int): String {
        // The size index wraps modulo three, so 4 % 3 = 1 selects "normal".
        return "${nc?.rootUrl}/users/$uid/avatar?type=${SIZE_NAMES[size % SIZE_NAMES.size]}"
    }

    fun getAvatarByUserId(nc: INetworkConfiguration?, uid: String?): String? {
        // A null or blank uid yields null instead of a URL.
        return if (!uid.isNullOrBlank()) "${nc?.rootUrl}/users/$uid/avatar?type=normal" else null
    }

}
