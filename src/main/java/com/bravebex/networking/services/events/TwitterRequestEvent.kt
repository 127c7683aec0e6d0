/*
 * Describes a Twitter request by id and an integer request code, with a stack of further integer
 * codes and an optional Bundle.
 */
package com.bravebex.networking.services.events

import android.os.Bundle
import java.util.Stack

/**
 * Each construction without nextRequests gets its own new Stack, so pushing onto one event's stack
 * never changes another's.
 */
class TwitterRequestEvent(
        val requestId: Int,
        val requestMean: Int,
        val nextRequests: Stack<Int> = Stack(),
        val bundle: Bundle? = null) {

    companion object {

        val STATUS = "Status"

        val REQUEST_TWITTER_ACCESS_TOKEN = 1
        val REQUEST_TWITTER_POST = 2
        val REQUEST_AUTH_URL = 3
    }

}
