/*
 * Tells whether the post tagged requestId was published.
 */
package com.bravebex.networking.services.events

class PostUploadResultEvent(val requestId: Int, val success: Boolean)
