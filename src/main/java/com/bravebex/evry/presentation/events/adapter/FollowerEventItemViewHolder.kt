/*
 * Binds a follower event row and acts as its own FollowerEventItemView. bind casts the data, fills
 * the title and circular avatar, and picks the follow or following state from whether the follow
 * is accepted. The follow and following buttons pass the holder to the click listener, which can
 * then switch it between progress and either state. Each state method sets all three views
 * together and calls setVisible on exactly one of them.
 */
package com.bravebex.evry.presentation.events.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.UserEventFollowerData
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.main.setGone
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso

class FollowerEventItemViewHolder(
    view: View,
    onItemClickListener: UserEventsAdapter.OnItemClickListener
) : BaseUserEventViewHolder(view, onItemClickListener), FollowerEventItemView {
    private lateinit var follower: UserEventFollowerData

    override fun bind(item: UserEvent) {
        super.bind(item)

        follower = item.data as UserEventFollowerData

        view.findViewById<TextView?>(R.id.titleView)?.run {
            text = messagesProvider.getMessage(item)
        }

        Picasso.with(view.context)
            .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, item.creator.id, AvatarTools.SIZE_SMALL))
            .placeholder(R.drawable.ic_profile)
            .transform(CropCircleTransformation())
            .fit()
            .into(view.findViewById<ImageView>(R.id.profileImageView))

        // An accepted follow shows the following button; otherwise the follow button is shown.
        if (follower.isAccepted) {
            showFollowing()
        } else {
            showFollow()
        }
    }

    override fun setupListeners(item: UserEvent) {
        view.setOnClickListener {
            onItemClickListener.openUserProfile(item.creator.id)
            onItemClickListener.onItemClicked(item)
        }
        view.findViewById<View>(R.id.followButton)?.setOnClickListener {
            // Inside the lambda, this is the holder, not the clicked view, so the listener can
            // call showProgress, showFollow or showFollowing on this row.
            onItemClickListener.follow(item, this)
        }
        view.findViewById<View>(R.id.followingButton)?.setOnClickListener {
            onItemClickListener.following(item, this)
        }
    }

    /**
     * Both buttons use setInvisible rather than setGone while the progress bar is shown.
     */
    override fun showProgress() {
        view.findViewById<View>(R.id.followButton)?.setInvisible()
        view.findViewById<View>(R.id.followingButton)?.setInvisible()
        view.findViewById<View>(R.id.progressBar)?.setVisible()
    }

    override fun showFollow() {
        view.findViewById<View>(R.id.followButton)?.setVisible()
        view.findViewById<View>(R.id.followingButton)?.setInvisible()
        view.findViewById<View>(R.id.progressBar)?.setGone()
    }

    override fun showFollowing() {
        view.findViewById<View>(R.id.followButton)?.setInvisible()
        view.findViewById<View>(R.id.followingButton)?.setVisible()
        view.findViewById<View>(R.id.progressBar)?.setGone()
    }
}
