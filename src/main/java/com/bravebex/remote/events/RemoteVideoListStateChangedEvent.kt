package com.bravebex.remote.events

import android.os.Bundle
import com.bravebex.remote.services.data.RemoteVideoItemDescription

/**
 * status: 0 started, 1 done, 2 failed. requestId is read from the request bundle; a failed
 * request carries an empty list.
 */
class RemoteVideoListStateChangedEvent @JvmOverloads constructor(
    val status: Int,
    val bundle: Bundle,
    list: List<RemoteVideoItemDescription>? = null,
    val totalCount: Int = -1
) {
    val list: List<RemoteVideoItemDescription> = list ?: emptyList()
    val requestId: Int = bundle.getInt("requestId")
}
