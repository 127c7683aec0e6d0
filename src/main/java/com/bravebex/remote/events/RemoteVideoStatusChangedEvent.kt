package com.bravebex.remote.events

import android.os.Bundle
import com.bravebex.remote.services.data.VideoItem

/**
 * The streams found for one video. status: 0 started, 1 done, 2 failed.
 */
class RemoteVideoStatusChangedEvent @JvmOverloads constructor(
    val status: Int,
    val bundle: Bundle,
    list: List<VideoItem>? = null
) {
    val list: List<VideoItem> = list ?: emptyList()
    val requestId: Int = bundle.getInt("requestId")
}
