/*
 * Three display states that callers can switch a follower row between.
 */
package com.bravebex.evry.presentation.events.adapter

interface FollowerEventItemView {
    fun showProgress()
    fun showFollow()
    fun showFollowing()
}
