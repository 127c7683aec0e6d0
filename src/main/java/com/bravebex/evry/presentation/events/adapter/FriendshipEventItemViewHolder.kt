/*
 * Binds a friendship event row without reading the event's data. After the base bind, it fills the
 * title from the messages provider and loads the creator's small circular avatar. Tapping the row
 * opens the creator's profile and reports the click; tapping the avatar only opens the profile.
 */
package com.bravebex.evry.presentation.events.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso

class FriendshipEventItemViewHolder(
    view: View,
    onItemClickListener: UserEventsAdapter.OnItemClickListener
) : BaseUserEventViewHolder(view, onItemClickListener){
    override fun bind(item: UserEvent) {
        super.bind(item)

        view.findViewById<TextView?>(R.id.friendshipTitleView)?.run {
            text = messagesProvider.getMessage(item)
        }

        Picasso.with(view.context)
            .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, item.creator.id, AvatarTools.SIZE_SMALL))
            .placeholder(R.drawable.ic_profile)
            .transform(CropCircleTransformation())
            .fit()
            .into(view.findViewById<ImageView>(R.id.friendshipUserProfileImageView))
    }

    override fun setupListeners(item: UserEvent) {
        view.setOnClickListener {
            onItemClickListener.openUserProfile(item.creator.id)
            onItemClickListener.onItemClicked(item)
        }

        // The avatar's own listener takes its taps, so those skip the row listener and its
        // onItemClicked call.
        view.findViewById<ImageView>(R.id.friendshipUserProfileImageView).setOnClickListener {
            onItemClickListener.openUserProfile(item.creator.id)
        }
    }

}
