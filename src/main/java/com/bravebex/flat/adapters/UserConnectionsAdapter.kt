/*
 * Binds profile items into connection rows showing an avatar, name, marker, follow and unfollow
 * buttons and a top-friend star, and hands each tap to a listener as the row's adapter position.
 * Click handlers are attached once per view holder at creation. bindItem resets visibility and
 * enabled state every time a holder is reused. The follow and star buttons disable themselves on
 * tap and are re-enabled only by the next bind of that row, which blocks repeated taps in between.
 */
package com.bravebex.flat.adapters

import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.evry.R
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.main.setVisible
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso

class UserConnectionsAdapter: InfScrollRecyclerViewAdapter<ProfileItem>() {

    /**
     * Read when a tap happens, not when the holder is created, so it can be set or replaced after
     * rows exist. While it is null, taps reach no one, but the follow and star buttons still
     * disable themselves.
     */
    var listener: UserConnectionClickListener? = null

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseRecyclerViewAdapter.BaseViewHolder =
        BaseRecyclerViewAdapter.BaseViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_connection_item, parent, false)).apply {
                with(itemView) {
                    findViewById<ConstraintLayout>(R.id.connectionItemLayout).setOnClickListener {
                        // adapterPosition is read inside the lambda, so it reflects where the
                        // holder sits at tap time rather than when it was created.
                        listener?.onProfileClick(adapterPosition)
                    }
                    findViewById<Button>(R.id.followButton).setOnClickListener {
                        listener?.onFollowClick(adapterPosition)
                        findViewById<Button>(R.id.followButton).isEnabled = false
                    }
                    findViewById<Button>(R.id.unfollowButton).setOnClickListener {
                        listener?.onUnfollowClick(adapterPosition)
                    }
                    findViewById<ImageButton>(R.id.topFriendStarButton).setOnClickListener {
                        listener?.onTopFriendMarkClick(adapterPosition)
                        findViewById<ImageButton>(R.id.topFriendStarButton).isEnabled = false
                    }
                }

        }

    override fun bindItem(holder: BaseRecyclerViewAdapter.BaseViewHolder, position: Int) {
        with(items[position]) {
            with (holder.itemView) {
                Picasso.with(context)
                    .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, uid))
                    .placeholder(R.drawable.ic_profile)
                    .transform(CropCircleTransformation())
                    .fit()
                    .fit()
                    .into(findViewById<ImageView>(R.id.profileImageView))
                findViewById<TextView>(R.id.usernameTextView).text = username
                findViewById<ImageView>(R.id.seashellImageView).setVisible(isVoyager)
                // Follow shows only when isFollowing is false. Enabled is reset here because an
                // earlier tap may have disabled it on this recycled holder.
                findViewById<Button>(R.id.followButton).apply {
                    setVisible(!isFollowing)
                    isEnabled = true
                }
                // The label is the buddies title when isFollower is true, otherwise the following
                // title.
                findViewById<Button>(R.id.unfollowButton).apply {
                    setVisible(isFollowing)
                    text = context.getString(
                        if (isFollower) R.string.flat_buddies_title else R.string.flat_following_title
                    )
                }
                // The star appears only for followed users, and isActivated carries the top-friend
                // state. For example, isFollowing true with isTopFriend false shows an enabled,
                // unactivated star.
                findViewById<ImageButton>(R.id.topFriendStarButton).apply {
                    setVisible(isFollowing)
                    isActivated = isTopFriend
                    isEnabled = true
                }
            }
        }
    }

    /**
     * Callbacks receive adapter positions, not items, so the receiver looks up the item in the
     * adapter's list itself.
     */
    interface UserConnectionClickListener {
        fun onProfileClick(position: Int)
        fun onFollowClick(position: Int)
        fun onUnfollowClick(position: Int)
        fun onTopFriendMarkClick(position: Int)
    }
}
