package com.bravebex.remote.events

/**
 * Sticky: which Youku stream fetcher the remote config chose (1, 2 or 3 for the scripted one).
 */
data class YoukuStreamFetcherEvent(val youkuStreamFetcherVersion: Int)
