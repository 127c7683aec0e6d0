package com.bravebex.networking.services.events

/**
 * Asks for a post with a link on the user's Facebook feed.
 */
class PostUploadEvent(val requestId: Int, val message: String, val link: String, val picture: String, val name: String)
