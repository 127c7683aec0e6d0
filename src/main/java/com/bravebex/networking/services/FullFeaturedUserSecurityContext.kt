/*
 * Grants the four listed credentials (adding comments, voting, following users, reporting
 * resources) to every subclass and refuses any other id, including null.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.security.ISecurityContext

abstract class FullFeaturedUserSecurityContext : ISecurityContext {

    override fun hasCredential(id: String?): Boolean {
        return when (id) {
            CAN_ADD_COMMENTS -> true
            CAN_ADD_VOTE -> true
            CAN_FOLLOW_USER -> true
            CAN_REPORT_RESOURCE -> true
            else -> false
        }
    }
    
    companion object {
        val CAN_ADD_COMMENTS = "add_comments"
        val CAN_ADD_VOTE = "add_vote"
        val CAN_FOLLOW_USER = "follow_user"
        val CAN_REPORT_RESOURCE = "report_resource"
    }
}
