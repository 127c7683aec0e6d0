/*
 * View contract for another user's profile: show or hide the profile and the relationship
 * controls, enable or block the follow and top-friend actions, confirm an unfollow or report its
 * error, and pass an unfollow up to the parent fragment.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.model.ProfileItem

interface OtherUserInfoView : BaseMvpView {
    fun showProfile(profileItem: ProfileItem)
    fun showRelationshipInteraction(targetProfile: ProfileItem)
    fun hideRelationshipInteraction()
    fun hideProfile()
    fun showLinkingAccountsDialog()
    fun showUnfollowDialog(profileItem: ProfileItem)
    fun activateRelationshipInteraction()
    fun blockFollowInteraction()
    fun blockTopFriendInteraction()
    fun showUnfollowError()
    fun sendUnfollowFromParentFragment()
}
