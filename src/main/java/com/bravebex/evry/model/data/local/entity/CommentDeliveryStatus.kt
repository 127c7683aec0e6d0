/*
 * Integer codes for a comment's delivery state: sent, in progress or failed.
 */
package com.bravebex.evry.model.data.local.entity

object CommentDeliveryStatus {
    const val SENT = 0
    const val IN_PROGRESS = 1
    const val FAILED = 2
}
