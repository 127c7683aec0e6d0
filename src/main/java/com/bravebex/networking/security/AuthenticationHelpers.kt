/*
 * Answers permission questions over a user's security contexts. Each can* method asks whether any
 * context holds one FullFeaturedUserSecurityContext credential. isAnonymous is true only when no
 * context is a FullFeaturedUserSecurityContext.
 */
package com.bravebex.networking.security

import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.networking.services.FullFeaturedUserSecurityContext

object AuthenticationHelpers {

    /**
     * Stops at the first context that holds the credential. An empty list gives false.
     */
    private fun containsCredential(list: List<ISecurityContext>, credential: String): Boolean {
        list.forEach {
            if (it.hasCredential(credential)) {
                return true
            }
        }

        return false
    }

    fun canComment(scs: List<ISecurityContext>): Boolean {
        return containsCredential(scs, FullFeaturedUserSecurityContext.CAN_ADD_COMMENTS)
    }

    fun canVote(scs: List<ISecurityContext>): Boolean {
        return containsCredential(scs, FullFeaturedUserSecurityContext.CAN_ADD_VOTE)
    }

    fun canFollow(scs: List<ISecurityContext>): Boolean {
        return containsCredential(scs, FullFeaturedUserSecurityContext.CAN_FOLLOW_USER)
    }

    fun canReport(scs: List<ISecurityContext>): Boolean {
        return containsCredential(scs, FullFeaturedUserSecurityContext.CAN_REPORT_RESOURCE)
    }

    /**
     * An empty list counts as anonymous. One FullFeaturedUserSecurityContext anywhere in the list
     * makes the result false.
     */
    fun isAnonymous(scs: List<ISecurityContext>): Boolean {
        scs.forEach {
            if (it is FullFeaturedUserSecurityContext) {
                return false
            }
        }
        return true
    }
}
