/*
 * Displays another user's profile with follow, unfollow and top-friend controls, as the view half
 * of an MVP pair with OtherUserInfoPresenter. Each constructor inflates the layout and wires the
 * three buttons to presenter calls. The presenter then drives the display back through this view's
 * callbacks, such as showProfile, showRelationshipInteraction and the block and activate methods.
 * The host passes in the profile id through setProfileId. It is asked to confirm an unfollow
 * through onUnfollowListener and answers with sendUnfollowFromParentFragment.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.util.AttributeSet
import com.bravebex.evry.R
import com.bravebex.flat.presenters.OtherUserInfoPresenter
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.flat.utils.extensions.showLinkingAccountsDialog
import com.bravebex.flat.views.OtherUserInfoView
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.layout_other_user_info.view.*

class OtherUserInfoLayout : BaseMvpLayout<OtherUserInfoView, OtherUserInfoPresenter>, OtherUserInfoView {

    // Invoked by showUnfollowDialog so the host can show its own confirmation; while it is null,
    // that request from the presenter has no effect.
    var onUnfollowListener: ((ProfileItem) -> Unit)? = null
    var onSuccessUnfollowListener: (() -> Unit)? = null
    // Invoked by showUnfollowError, after the unfollow button has been re-enabled.
    var onErrorUnfollowListener: (() -> Unit)? = null

    override val baseView: OtherUserInfoLayout get() {
        return this
    }

    // All three constructors repeat the same setup; inflate must run first because the buttons are
    // looked up from the inflated layout before listeners are attached.
    constructor(context: Context) : super(context) {
        inflate(context, layoutId, this)
        followButton.setOnClickListener { presenter.followCurrentUser() }
        unfollowButton.setOnClickListener { presenter.unfollowCurrentUser() }
        topFriendStarButton.setOnClickListener { presenter.switchTopFriendState() }
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, layoutId, this)
        followButton.setOnClickListener { presenter.followCurrentUser() }
        unfollowButton.setOnClickListener { presenter.unfollowCurrentUser() }
        topFriendStarButton.setOnClickListener { presenter.switchTopFriendState() }
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, layoutId, this)
        followButton.setOnClickListener { presenter.followCurrentUser() }
        unfollowButton.setOnClickListener { presenter.unfollowCurrentUser() }
        topFriendStarButton.setOnClickListener { presenter.switchTopFriendState() }
    }

    // Takes the presenter from appInjector instead of constructing it here.
    override fun createPresenter(): OtherUserInfoPresenter {
        return appInjector.getInstance(OtherUserInfoPresenter::class)
    }

    private val layoutId: Int
        get() = R.layout.layout_other_user_info

    override fun showProgress() {
        profileProgressBar.setVisible(true)
    }

    override fun hideProgress() {
        profileProgressBar.setVisible(false)
    }

    override fun showProfile(profile: ProfileItem) {
        Picasso.with(context).load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, profile.uid))
                .placeholder(R.drawable.ic_profile)
                .transform(CropCircleTransformation())
                .fit().into(avatarImageView)
        usernameTextView.setVisible(true)
        usernameTextView.text = profile.username
        // Shown only for voyager profiles.
        seashellImageView.setInvisible(!profile.isVoyager)
        descriptionTextView.setVisible(true)
        descriptionTextView.text = profile.description
        connectionsCountTextView.setVisible(true)
        // The connection count is inserted into the flat_connections_number string with
        // String.format, so that resource needs a matching placeholder.
        connectionsCountTextView.text = String.format(context.getString(R.string.flat_connections_number), profile.connectionCount)

        showRelationshipInteraction(profile)
    }

    override fun hideProfile() {
        // Resets the avatar to the placeholder so the previous image does not stay on screen.
        avatarImageView.setImageResource(R.drawable.ic_profile)
        usernameTextView.setVisible(false)
        seashellImageView.setVisible(false)
        connectionsCountTextView.setVisible(false)
        descriptionTextView.setVisible(false)

        hideRelationshipInteraction()
    }

    override fun showRelationshipInteraction(profile: ProfileItem) {
        // Following and followed back gives an unfollow button titled with the buddies string;
        // following only gives the following title; not following shows only the follow button,
        // and the star is hidden.
        if (profile.isFollowing) {
            followButton.setVisible(false)
            unfollowButton.setVisible(true)
            unfollowButton.text = context.getString(if (profile.isFollower) R.string.flat_buddies_title else R.string.flat_following_title)
            topFriendStarButton.setVisible(true)
            topFriendStarButton.isActivated = profile.isTopFriend
        } else {
            followButton.setVisible(true)
            unfollowButton.setVisible(false)
            topFriendStarButton.setVisible(false)
        }
    }

    override fun hideRelationshipInteraction() {
        followButton.setVisible(false)
        unfollowButton.setVisible(false)
        topFriendStarButton.setVisible(false)
    }

    // Disables only the follow button; activateRelationshipInteraction is what turns it back on.
    override fun blockFollowInteraction() {
        followButton.isEnabled = false
    }

    override fun blockTopFriendInteraction() {
        topFriendStarButton.isEnabled = false
    }

    override fun activateRelationshipInteraction() {
        followButton.isEnabled = true
        unfollowButton.isEnabled = true
        topFriendStarButton.isEnabled = true
    }

    override fun showUnfollowDialog(profile: ProfileItem) {
        onUnfollowListener?.invoke(profile)
    }

    override fun showLinkingAccountsDialog() {
        baseActivity.showLinkingAccountsDialog()
    }

    // Only forwards the id to the presenter; the view keeps no copy.
    fun setProfileId(profileId: String) {
        presenter.profileId = profileId
    }

    // Called by the host once the user confirms; disabling the button first stops repeat taps
    // until showUnfollowError or activateRelationshipInteraction enables it again.
    override fun sendUnfollowFromParentFragment() {
        unfollowButton.isEnabled = false
        presenter.unfollowCurrentUser()
    }
    // Re-enables the button that sendUnfollowFromParentFragment disabled, then tells the host.
    override fun showUnfollowError() {
        unfollowButton.isEnabled = true
        onErrorUnfollowListener?.invoke()
    }
}
