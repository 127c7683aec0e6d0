package com.bravebex.networking.services.events

/**
 * Result of a TwitterRequestEvent: status 1 success, 2 failure, 3 not authorized.
 */
class TwitterResponse(val requestIdentity: Int, val requestMean: Int, val status: Int)
