package com.bravebex.remote.events

import android.os.Bundle

/**
 * The playable url of the stream at streamIndex (the request's "index"). status: 0 started,
 * 1 done, 2 failed.
 */
class RemoteVideoStreamStatusChangedEvent @JvmOverloads constructor(
    val status: Int,
    val bundle: Bundle,
    url: String? = null,
    val audioUrl: String? = null,
    val is360: Boolean = false
) {
    val url: String = url ?: ""
    val requestId: Int = bundle.getInt("requestId")
    val streamIndex: Int = bundle.getInt("index", -1)
}
